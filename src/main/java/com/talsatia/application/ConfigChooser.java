/*
 * Picks the EGL framebuffer config for the GL surface. chooseConfig asks EGL twice: first for how
 * many configs meet configSpec, then for an array of that size. It passes that array to
 * chooseBestConfig. That method returns the first config that has at least the required depth and
 * stencil and exactly the requested red, green, blue and alpha sizes. If none does, it falls back
 * to a best-effort pick. The size fields are the targets for the exact pass, and attribValue is
 * one scratch slot reused by every attribute query.
 */
package com.talsatia.application;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.config.BuildConfig;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class ConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	private int[] attribValue = new int[1];

	protected int redSize = 8;
	protected int greenSize = 8;
	protected int blueSize = 8;
	/**
	 * Exact-match target, so in the first pass a config with any alpha bits is skipped; for
	 * example, an RGBA 8/8/8/8 config fails there.
	 */
	protected int alphaSize = 0;
	protected int depthSize = 24;
	protected int stencilSize = 8;

	private static int renderableType = 64;
	private static int glesBit = 4;
	/**
	 * Lower bounds for EGL: at least 4 bits per colour channel plus the given renderable type, so
	 * both 565 and 888 colour configs are returned.
	 */
	private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, renderableType, EGL10.EGL_NONE };

	public ConfigChooser()
	{}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig e, int attribute)
	{
		// A failed query reads as 0, so it fails the depth and stencil minimums but matches the
		// alpha target of 0.
		return egl.eglGetConfigAttrib(display, e, attribute, this.attribValue) ? this.attribValue[0] : 0;
	}

	private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		EGLConfig config = null;

		int len = configs.length;
		for (int i = 0; i < len; i++)
		{
			EGLConfig currentConfig = configs[i];

			int c_depthSize = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_DEPTH_SIZE);
			int c_stencilSize = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_STENCIL_SIZE);

			// Depth and stencil are checked first, so a config with depth 16 is rejected without
			// its colour sizes being read.
			if (c_depthSize >= depthSize && c_stencilSize >= stencilSize)
			{
				int r = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_RED_SIZE);
				int g = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_GREEN_SIZE);
				int b = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_BLUE_SIZE);
				int a = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_ALPHA_SIZE);

				if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
				{
					return currentConfig;
				}
			}
		}

		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "[krm/Java] chooseConfig no ha encontrado una configuracion exacta, buscando la mejor"); }

		int max_r = 0;
		int max_g = 0;
		int max_b = 0;
		int max_depthSize = 0;
		int max_stencilSize = 0;

		// No exact match: keep the config whose sizes all reach the best found so far
		for(EGLConfig currentConfig : configs)
		{
			int c_depthSize = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_DEPTH_SIZE);
			int c_stencilSize = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_STENCIL_SIZE);

			int r = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_RED_SIZE);
			int g = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_GREEN_SIZE);
			int b = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_BLUE_SIZE);
			int a = this.getConfigAttrib(egl, display, currentConfig, EGL10.EGL_ALPHA_SIZE);

			// Every size must reach the best so far. After (8,8,8,24,8), a (8,8,8,24,16) config is
			// taken, and the first config is always taken, so config is null only when none is offered.
			if (r >= max_r && g >= max_g && b >= max_b && c_depthSize >= max_depthSize && c_stencilSize >= max_stencilSize)
			{
				max_r = r;
				max_g = g;
				max_b = b;
				max_depthSize = c_depthSize;
				max_stencilSize = c_stencilSize;
				config = currentConfig;
			}
		}

		if(BuildConfig.DEBUG) { if(config==null) Log.e("krm_java-GLSurfaceView", "[krm/Java] chooseConfig no ha encontrado una configuracion"); }
		// When nothing was chosen, a dialog with the chooser error string is shown through the
		// bridge's owner activity, and null is still returned.
		if(config==null) TalsatiaBridge.mOwnerActivity.showDialogAndWait(TalsatiaBridge.mOwnerActivity.getResources().getString(MainActivity.getChooseConfigErrorStringId()), true, false);
		return config;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] num_config = new int[1];
		// With a null array, EGL only writes the number of matching configs into num_config.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];
		if (numConfigs <= 0)
		{
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

		return chooseBestConfig(egl, display, configs);

	}
}
