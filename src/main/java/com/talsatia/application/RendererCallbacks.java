/*
 * GL render callbacks for GameSurfaceView, run on the GL thread. Each frame is handed to
 * TalsatiaBridge.Render. On each surface creation, the driver's renderer, vendor, version and
 * extension strings are stored in GameSurfaceView statics, and the GPU family is chosen from the
 * extension list. The native display is then created, and only after that is MainActivity's update
 * thread started, if it has not been already.
 */
package com.talsatia.application;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.config.BuildConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class RendererCallbacks implements GLSurfaceView.Renderer
{
	final GameSurfaceView surfaceView;

	RendererCallbacks(GameSurfaceView surfaceView)
	{
		this.surfaceView = surfaceView;
	}

	public final void onDrawFrame(GL10 gl)
	{
		// All per-frame drawing goes through TalsatiaBridge.Render; nothing else is drawn here.
		TalsatiaBridge.Render();
	}

	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "onSurfaceChanged"); }
	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "onSurfaceCreated"); }

		// Re-read on each surface creation; the GPU checks below run in order and the first match
		// wins, so a driver listing both PVRTC and ETC1 extensions is typed SGX.
		GameSurfaceView.rendererName = gl.glGetString(GL10.GL_RENDERER);
		GameSurfaceView.vendorName = gl.glGetString(GL10.GL_VENDOR);
		GameSurfaceView.versionName = gl.glGetString(GL10.GL_VERSION);
		GameSurfaceView.extensionsString = gl.glGetString(GL10.GL_EXTENSIONS);

		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView->Renderer", GameSurfaceView.rendererName); }
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView->Vendor", GameSurfaceView.vendorName); }
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView->Version", GameSurfaceView.versionName); }
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView->Extensions", GameSurfaceView.extensionsString); }

		// Guess the GPU family from the supported texture compression extensions
		if (GameSurfaceView.extensionsString.contains("GL_IMG_texture_compression_pvrtc"))
			GameSurfaceView.gpuType = GpuType.SGX;
		else if (GameSurfaceView.extensionsString.contains("GL_AMD_compressed_ATC_texture") || GameSurfaceView.extensionsString.contains("GL_ATI_texture_compression_atitc"))
			GameSurfaceView.gpuType = GpuType.ADRENO;
		else if (GameSurfaceView.extensionsString.contains("GL_EXT_texture_compression_dxt1") || GameSurfaceView.extensionsString.contains("GL_OES_texture_compression_S3TC") || GameSurfaceView.extensionsString.contains("GL_EXT_texture_compression_s3tc"))
			GameSurfaceView.gpuType = GpuType.TEGRA;
		else if (GameSurfaceView.extensionsString.contains("GL_OES_compressed_ETC1_RGB8_texture"))
			GameSurfaceView.gpuType = GpuType.MALI;
		else
			GameSurfaceView.gpuType = GpuType.UNKNOWN;

		if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[onSurfaceCreated]" + Thread.currentThread().getName()); }
	
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "create display"); }
		// Created before the update thread is started below.
		TalsatiaBridge.nativeCreateDisplay();
		
		if(BuildConfig.DEBUG) { Log.d("krm_java-GLSurfaceView", "start krm thread"); }
		// A surface created again (the context was lost in the background) keeps the running thread.
		if (MainActivity.updateThread.getState() == Thread.State.NEW) MainActivity.updateThread.start();
		

	}
}
