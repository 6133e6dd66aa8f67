/*
 * Runs on the UI thread to build a video view for the viewer's stored path, point it at a raw
 * resource inside the app's own package, place it in the popup layout and start playback.
 */
package com.quanonia.application.VideoViewer;

import android.net.Uri;

import com.config.BuildConfig;

final class VideoPlayRunnable implements Runnable {
	
	final VideoViewer viewer;
	final String path;

	VideoPlayRunnable (VideoViewer viewer_, String path_) {
		viewer = viewer_;
		path = path_;
	}

	@Override
	public final void run() {
		
		// Does nothing while a video view is already in the popup, so a second play request during
		// playback is ignored.
		if(viewer.activity.popupLayout.indexOfChild(viewer.videoView) < 0) {
	  	 
	  	// create the video view
			viewer.videoView = new VideoPlayerView(viewer, viewer.activity.getApplicationContext());

			// resource name is the file name without its extension, if it has one
			String [] nameParts = viewer.videoPath.split("\\.");
			String resourceName = "";
			// Joins every dot-separated part except the last: "intro.v2.mp4" gives "intro.v2". A
			// name with no dot, such as "intro", keeps its one part because the upper bound is
			// clamped to 0.
			for(int i = 0; i <= Math.max(nameParts.length-2, 0); i++){
				if(i!=0){
					resourceName += ".";
				}
				resourceName += nameParts[i];
			}
			
			
			viewer.videoView.setVideoURI(Uri.parse("android.resource://"+BuildConfig.APPLICATION_ID+"/raw/"+resourceName));
			viewer.videoView.setOnCompletionListener(new VideoCompletionListener(this));
			
			viewer.videoView.postInvalidateDelayed(100);
			viewer.videoView.setZOrderOnTop(true);
			
			viewer.activity.popupLayout.setBackgroundColor(-526345);
			// The popup goes into the content layout before the video view is added to the popup;
			// stop and the listeners undo these steps in the reverse order.
			viewer.activity.contentLayout.addView(viewer.activity.popupLayout);
			viewer.activity.popupLayout.addView(viewer.videoView);
			
			viewer.videoView.start();
			viewer.videoView.setZOrderOnTop(true);
		}

	}
}
