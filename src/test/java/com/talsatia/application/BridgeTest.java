/*
 * Robolectric tests of TalsatiaBridge's answers to engine queries, frame and surface handling in
 * RendererCallbacks, and ConfigChooser's EGL config choice. Egl answers config queries from fixed
 * size tables so ConfigChooser runs without a device EGL. The frame test grants permissions
 * partway through and then creates the surface, which starts MainActivity's update thread. It
 * stops that thread by force before checking the engine calls that Host recorded.
 */
package com.talsatia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/** Configs of {red, green, blue, alpha, depth, stencil} sizes. A Proxy would need the device's EGL. */
	static final class Egl implements EGL10 {
		/**
		 * One row per config, in the order red, green, blue, alpha, depth and stencil sizes.
		 */
		final int[][] sizes;
		/**
		 * Parallel to sizes: configs[i] is described by sizes[i].
		 */
		final EGLConfig[] configs;

		Egl(int[]... sizes) {
			this.sizes = sizes;
			configs = new EGLConfig[sizes.length];
			// Each config is its own anonymous object, and because EGLConfig keeps Object's
			// identity equality, indexOf in eglGetConfigAttrib finds exactly its row.
			for (int i = 0; i < sizes.length; i++) configs[i] = new EGLConfig() {};
		}

		/**
		 * With out null this only reports the count, which supports the common pattern of first
		 * asking how many configs exist and then asking again with an array.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int n, int[] count) {
			// Copies the first n configs in table order, so a chooser sees them in the same order
			// as the constructor arguments.
			if (out != null) System.arraycopy(configs, 0, out, 0, n);
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
			// The row comes from the config's position and the column from the attribute's place
			// in the six-size list. An attribute outside that list gives index -1, and reading it
			// throws ArrayIndexOutOfBoundsException.
			value[0] = sizes[Arrays.asList(configs).indexOf(c)][Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE,
					EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE).indexOf(attribute)];
			return true;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext x, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext x) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] k) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int i) { return null; }
		public EGLDisplay eglGetDisplay(Object o) { return null; }
		/**
		 * Reports success, so any error check the chooser makes after a query passes.
		 */
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface s, EGLSurface r, EGLContext x) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext x, int i, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int i) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int i, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int i, Object o) { return false; }
	}

	@Test
	public void bridgeAnswersTheEnginesQueriesAboutTheApp() {
		MainActivity activity = Host.start();
		assertEquals(activity.getPackageName(), TalsatiaBridge.GetBundleId());
		assertEquals("librealpunch.so", TalsatiaBridge.GetLibName());
		assertEquals("1.8.0", TalsatiaBridge.GetVersionNumber());
		assertEquals(System.getProperty("user.dir"), TalsatiaBridge.getWorkingFolder());
		// The screen size is expected to be 470 by 320 under this test's device configuration.
		assertArrayEquals(new int[] { 470, 320 }, activity.getScreenSize());

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Three apps handle the send intent and one of them is to be excluded. The labels equal
		// the package names so the results can be compared directly.
		for (String app : new String[] { "org.mail.b", "org.spam", "org.mail.a" }) {
			ResolveInfo handler = new ResolveInfo();
			handler.activityInfo = new ActivityInfo();
			handler.activityInfo.packageName = handler.activityInfo.name = app;
			handler.activityInfo.nonLocalizedLabel = app;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, handler);
		}
		// With org.spam left out, the first remaining handler becomes the chooser's main intent
		// and the next one goes into the initial intents, keeping the order in which they were
		// resolved.
		Intent chooser = TalsatiaBridge.generateCustomChooserIntent(send, new String[] { "org.spam" });
		assertEquals("org.mail.b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals("org.mail.a", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
	}

	@Test
	@SuppressWarnings("removal")
	public void framesReachTheEngineOnlyAfterPermissionsSkippingTheFirstAndTheSurfaceStartsUpdates() throws Exception {
		// Starts with no permissions granted but with the expansion file present, so drawing must
		// wait for the permission result.
		MainActivity activity = Host.start(new Intent(), false, true);
		RendererCallbacks renderer = new RendererCallbacks(null);
		// Frames and updates sent before permissions are granted must not reach the engine.
		renderer.onDrawFrame(null);
		TalsatiaBridge.Update();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// A grant result array full of zeros marks each permission as granted, since
		// PERMISSION_GRANTED is 0.
		activity.onRequestPermissionsResult(111, request.requestedPermissions, new int[request.requestedPermissions.length]);
		for (int i = 0; i < 3; i++) renderer.onDrawFrame(null);
		assertTrue(Host.engine("nativeUpdateTalsatia").isEmpty());
		// Three frames after the grant give two renders, because the first frame is skipped (Host
		// resets frameSkipCount to 1 at launch).
		assertEquals(2, Host.engine("nativeRenderFrame").size());

		String extensions = "GL_OES_compressed_ETC1_RGB8_texture GL_EXT_texture_compression_s3tc";
		// GL answers the extension string for GL_EXTENSIONS and "x" for any other query. The
		// listed s3tc extension is what the test expects to select TEGRA.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(p, m, args) -> (Integer) args[0] == GL10.GL_EXTENSIONS ? extensions : "x");
		renderer.onSurfaceCreated(gl, null);
		assertEquals(GpuType.TEGRA, GameSurfaceView.gpuType);
		assertEquals(1, Host.engine("nativeCreateDisplay").size());
		// Polls for up to about five seconds until the update thread has sent its first engine
		// update.
		for (int i = 0; i < 500 && Host.engine("nativeUpdateTalsatia").isEmpty(); i++) Thread.sleep(10);
		// The surface made again after the app comes back keeps the running updates.
		renderer.onSurfaceCreated(gl, null);
		activity.surfaceCreated(activity.glView.getHolder());
		// The update loop never ends: stop it so it does not outlive the test.
		MainActivity.updateThread.stop();
		MainActivity.updateThread.join(5000);
		assertFalse(MainActivity.updateThread.isAlive());
		// Creating the surface a second time must not start the engine again.
		assertEquals(1, Host.engine("nativeInitTalsatia").size());
		assertFalse(Host.engine("nativeUpdateTalsatia").isEmpty());
	}

	@Test
	public void configChooserTakesTheExactConfigElseTheLargestAndNeedsOne() {
		// exact has no alpha, 24-bit depth and 8-bit stencil, while largest also has 8-bit alpha.
		int[] exact = { 8, 8, 8, 0, 24, 8 }, largest = { 8, 8, 8, 8, 24, 8 };
		Egl egl = new Egl(largest, new int[] { 8, 8, 8, 0, 16, 8 }, exact);
		// The exact config wins even though it is listed last, after larger ones.
		assertSame(egl.configs[2], new ConfigChooser().chooseConfig(egl, null));
		egl = new Egl(new int[] { 5, 6, 5, 0, 16, 4 }, largest, new int[] { 8, 8, 8, 0, 24, 0 });
		// With no exact match, the config with the largest sizes is taken: the 5-6-5 config and
		// the one with no stencil both lose to largest.
		assertSame(egl.configs[1], new ConfigChooser().chooseConfig(egl, null));
		// A size that ties the best so far, or a zero stencil, does not rule a config out.
		egl = new Egl(largest, new int[] { 8, 8, 8, 8, 32, 8 });
		assertSame(egl.configs[1], new ConfigChooser().chooseConfig(egl, null));
		egl = new Egl(new int[] { 8, 8, 8, 8, 24, 0 });
		assertSame(egl.configs[0], new ConfigChooser().chooseConfig(egl, null));
		try {
			// Having no configs at all is an error, not a null result.
			new ConfigChooser().chooseConfig(new Egl(), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
