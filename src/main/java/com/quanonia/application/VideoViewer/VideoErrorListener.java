/*
 * On a media player error, shows a toast, detaches the popup layout and stops the viewer.
 * Returning true marks the error as handled, so the player does not go on to call the completion
 * listener.
 */
package com.quanonia.application.VideoViewer;

import android.media.MediaPlayer;

import com.talsatia.application.TalsatiaBridge;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	
	final VideoPlayerView videoView;
	final VideoViewer viewer;
	VideoErrorListener(VideoPlayerView vpv, VideoViewer v) {
		videoView = vpv;
		viewer = v;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
        TalsatiaBridge.ToastMsg("Error Playing Video!" );
        videoView.owner.activity.contentLayout.removeView(videoView.owner.activity.popupLayout);
		videoView.owner.stop();
        return true;
	}
}
