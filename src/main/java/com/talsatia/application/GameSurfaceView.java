/*
 * Game GL surface view. The constructor refuses devices without GL ES 2.0 support, then wires in
 * the custom context factory, config chooser and renderer. The shared static strings and gpuType
 * are filled by RendererCallbacks whenever a surface is created.
 */
package com.talsatia.application;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.config.BuildConfig;

final class GameSurfaceView extends GLSurfaceView
{
	/**
	 * Stays UNKNOWN until the first onSurfaceCreated classifies the driver.
	 */
	public static GpuType gpuType = GpuType.UNKNOWN;

	@Override
	public final void onPause()
	{
		super.onPause();
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "OnPause DemoGLSurfaceView"); }
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "onResume DemoGLSurfaceView"); }
	}

	public GameSurfaceView(Context context) throws GlUnsupportedException
	{
		super(context);
		if (!DeviceManager.checkGL20Support()) throw new GlUnsupportedException();
		
		if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[DemoGLSurfaceView][Ctor]Thread Id" + Thread.currentThread().getId() + " and name " + Thread.currentThread().getName()); }

		if (Build.VERSION.SDK_INT >= 11)
		{
			// Asks GLSurfaceView to keep the context across onPause, so GL resources can survive
			// the app going to the background.
			setPreserveEGLContextOnPause(true);
		}


		// GLSurfaceView requires the factory and chooser to be set before setRenderer, which
		// starts the render thread.
		setEGLContextFactory(new EglContextFactory());
		
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new RendererCallbacks(this));
	}

	public static String rendererName;

	public static String vendorName;

	public static String versionName;

	public static String extensionsString;
}
