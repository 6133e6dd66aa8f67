/*
 * Drives the video viewer through the engine's play call and checks how the popup holding the
 * video view is attached, laid out, given touches and removed. Each test starts the game with
 * Host.start and plays through the shared play helper. It then ends the video by completion, by
 * error or with the back key, and checks what the engine was told through the calls Host.engine
 * records.
 */
package com.quanonia.application.VideoViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsatia.application.Host;
import com.talsatia.application.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** The engine plays a video; returns the view it shows in. */
	private static VideoPlayerView play(MainActivity activity, String path) {
		// Host.idle runs the main looper, so the checks below see the popup only after play has
		// been handled there.
		VideoViewer.play(path);
		Host.idle();
		// The popup must be the content layout's second child, and the video view returned is the
		// popup's first child.
		assertSame(activity.popupLayout, activity.contentLayout.getChildAt(1));
		return (VideoPlayerView) activity.popupLayout.getChildAt(0);
	}

	@Test
	public void playedVideoShowsAndItsEndTellsTheEngine() {
		MainActivity activity = Host.start();
		VideoPlayerView video = play(activity, "intro.mp4");
		// The .mp4 extension is dropped and the rest is looked up as a raw resource of this
		// package.
		assertEquals("android.resource://" + activity.getPackageName() + "/raw/intro", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Once prepared, the 16:9 video is centred: as much padding below as above.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
			// This fake MediaPlayer reports 1280x720 to the prepared listener, and the popup's top
			// and bottom padding are set from that size.
			public int getVideoWidth() { return 1280; }
			public int getVideoHeight() { return 720; }
		});
		assertTrue(activity.popupLayout.getPaddingTop() > 0);
		assertEquals(activity.popupLayout.getPaddingTop(), activity.popupLayout.getPaddingBottom());

		// The viewer keeps a touch in its 1x1 area.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.5f, 0.5f, 0));
		// The first touch, at (0.5, 0.5), stays with the viewer, so only the second, at (200,
		// 100), is recorded, as a single engine call.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		assertEquals("[1 200 100 0]", Host.engine("nativeOnTouchEvent").toString());

		// Completion, even with a null player, must detach the popup and report the close to the
		// engine exactly once.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(-1, activity.contentLayout.indexOfChild(activity.popupLayout));
		assertEquals(1, Host.engine("nativeVideoClosed").size());
		// The next video plays; a name without an extension is the resource name.
		assertEquals("android.resource://" + activity.getPackageName() + "/raw/outro", shadowOf(play(activity, "outro")).getVideoURIString());
	}

	@Test
	public void failedVideoIsClosedWithAToastAndTheNextOnePlays() {
		MainActivity activity = Host.start();
		VideoPlayerView video = play(activity, "intro.mp4");
		// The error listener returns true, so the error counts as handled; the viewer then shows a
		// toast and closes as it does on completion.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertEquals("Error Playing Video!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Host.engine("nativeVideoClosed").size());
		assertFalse(activity.videoViewer.isVideoAttached());

		VideoPlayerView next = play(activity, "outro.mp4");
		// A later play builds a new view instead of reusing the one that failed.
		assertTrue(next != video);
	}

	@Test
	public void backClosesTheVideoInsteadOfReachingTheGame() {
		MainActivity activity = Host.start();
		play(activity, "intro.mp4");
		// Down and up are both sent, yet the viewer closes the video and the engine's
		// nativeOnBackReleased list stays empty.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.videoViewer.isVideoAttached());
		assertEquals(-1, activity.contentLayout.indexOfChild(activity.popupLayout));
		assertEquals(1, Host.engine("nativeVideoClosed").size());
		assertTrue(Host.engine("nativeOnBackReleased").isEmpty());
	}
}
