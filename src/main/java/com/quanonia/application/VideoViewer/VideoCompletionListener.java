/*
 * When playback ends, takes the popup layout off the activity's content layout and then tells the
 * viewer to stop, which also removes the video view and reports the close to native code.
 */
package com.quanonia.application.VideoViewer;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final VideoPlayRunnable playback;

	VideoCompletionListener(VideoPlayRunnable vp_) {
		playback = vp_;
	}

	@Override
	public final void onCompletion(MediaPlayer mp)  {
		playback.viewer.activity.contentLayout.removeView(playback.viewer.activity.popupLayout);
		playback.viewer.stop();
	}
}
