/*
 * Holds the state of one full-screen video popup in the main activity: the view, the clip size and
 * the derived layout size, and the flags that the measure and prepare callbacks share. play stores
 * the path and hands the work to the UI thread. stop, the back handler and the completion and
 * error listeners remove the view and report the close to native code.
 */
package com.quanonia.application.VideoViewer;

import android.util.Log;
import android.view.MotionEvent;

import com.talsatia.application.TalsatiaBridge;
import com.talsatia.application.MainActivity;

public class VideoViewer {
	
	MainActivity activity;
	VideoPlayerView videoView;
	int left = 0;
	int top = 0;
	int width = 0;
	int height = 0;
	String videoPath;
	
	/**
	 * Set by the prepared listener and read in onMeasure; the two flags together decide which of
	 * them runs layoutVideo.
	 */
	boolean prepared = false;
	boolean measured = false;
	int videoWidth = 0;
	int videoHeight = 0;
	int displayWidth = 0;
	int displayHeight = 0;
	int scaledHeight = 0;
	int scaledWidth = 0;
	
	public VideoViewer (MainActivity activity_) {
		activity = activity_;
	}
	
	public static void play(String videoPath) {
		VideoViewer viewer = TalsatiaBridge.mOwnerActivity.videoViewer;
		
		viewer.left = 0;
        viewer.top = 0;
        // The touch region starts as a 1x1 box at the origin, and handleTouch tests against it.
        viewer.width = 1;
        viewer.height = 1;
        viewer.videoPath = videoPath;
        
        try {
        	// Building views has to happen on the UI thread, so the work is posted there.
        	viewer.activity.runOnUiThread(new VideoPlayRunnable(viewer, videoPath));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	private static final native void nativeVideoClosed();
	
	public final void stop() {
		activity.popupLayout.removeView(videoView);
		activity.viewCreated = false;
        // Native code is told the video closed each time stop runs, whatever the state of the
        // views.
        nativeVideoClosed();		
	}
	
	public final boolean handleTouch(final MotionEvent ev) {
		boolean result = false;
		
		// Forwards the touch to the popup only while a video is attached, and reports it consumed
		// only if it lies strictly inside the left/top/width/height box. With the 1x1 box set by
		// play, only points between 0 and 1 on both axes count.
		if(activity.popupLayout.indexOfChild(videoView) >= 0) {
			
			activity.popupLayout.dispatchTouchEvent(ev);
		
			if (ev.getX() > left && ev.getX() < (left + width)) {
	            if (ev.getY() > top && ev.getY() < (top + height)) {
	            	result = true;
	            }
	        }
		}
        
        return result;
	}
	
	public final boolean isVideoAttached() {
		if(activity.popupLayout.indexOfChild(videoView) >= 0) {
			return true;
		}
		return false;
	}
	
	public final boolean onBackPressed() {
		boolean result = false;
		
			// Acts only when viewCreated is false and a video is attached. It then removes the
			// view, removes the popup and notifies native code if the popup is present, and
			// reports the press consumed.
			if(!activity.viewCreated) {
				Log.d("krm_javaVideoViewer", "onBackPressed");
				
				if(activity.popupLayout.indexOfChild(videoView) >= 0) {
					
					activity.popupLayout.removeView(videoView);
					
					if(activity.contentLayout.indexOfChild(activity.popupLayout) >= 0) {
						activity.contentLayout.removeView(activity.popupLayout);
						activity.viewCreated = false;
						nativeVideoClosed();
					}
					
					// With the reference cleared, later indexOfChild checks find nothing until
					// play creates a new view.
					videoView=null;
					result = true;
				}
			}
		
		return result;
	}

}
