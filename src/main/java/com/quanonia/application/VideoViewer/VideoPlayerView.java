/*
 * A video view that scales the clip to the full screen width and centres it vertically by padding
 * the popup layout. Measuring and preparing can finish in either order. onMeasure and the prepared
 * listener each set a flag on the owner, and whichever of them runs once the prepared flag is set
 * calls layoutVideo.
 */
package com.quanonia.application.VideoViewer;

import android.content.Context;
import android.widget.VideoView;

final class VideoPlayerView extends VideoView {
	
	final VideoViewer owner;

	public VideoPlayerView(VideoViewer viewer, Context context) {
		
		super(context);
		this.owner = viewer;
		
		this.setOnErrorListener(new VideoErrorListener(this, viewer));
		
		this.setOnPreparedListener(new VideoPreparedListener(this, viewer));
	}
	
	final void layoutVideo() {
		// Height over width: a 1280x720 clip on a 1080x1920 screen gives 0.5625, a scaled height
		// of 608 and a padding of 656 at top and bottom.
		float aspectRatio = (float)owner.videoHeight / (float)owner.videoWidth;
		int[] screen = owner.activity.getScreenSize();
		owner.displayWidth = screen[0];
		owner.displayHeight = screen[1];
        owner.scaledWidth = owner.displayWidth;
        owner.scaledHeight = Math.round((float)owner.displayWidth * aspectRatio);
        int padding = Math.round((float)(owner.displayHeight - owner.scaledHeight) / 2.0f);
        owner.activity.popupLayout.setPadding(0, padding , 0, padding);
		
	}

	@Override
    protected final void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		
		owner.measured = true;
		if(owner.prepared) {
			layoutVideo();
			// The width and height computed by layoutVideo become the view's measured size.
			setMeasuredDimension(owner.scaledWidth, owner.scaledHeight);
		} else {
			// Before the clip size is known, takes whatever size the parent offers.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));	
		}
	}
}
