/*
 * Records the clip's size on the viewer once the player is prepared. It lays the video out right
 * away only if the view has already been measured; otherwise the next onMeasure does it.
 */
package com.quanonia.application.VideoViewer;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
			
	final VideoPlayerView videoView;
	final VideoViewer viewer;
	VideoPreparedListener(VideoPlayerView vpv, VideoViewer v) {
		videoView = vpv;
		viewer = v;
	}
			
	@Override
	public final void onPrepared(MediaPlayer mp) {
		videoView.owner.prepared = true;
		videoView.owner.videoWidth = mp.getVideoWidth();
		videoView.owner.videoHeight = mp.getVideoHeight();
		
		if(videoView.owner.measured) {
			videoView.layoutVideo();
		}
	}
}
