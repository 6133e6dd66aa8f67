/*
 * Creates and destroys the EGL context that GLSurfaceView renders with. createContext clears any
 * pending EGL error, creates an unshared context with attributes from EglAttribsBuilder, and logs
 * any error left afterwards. destroyContext sends a key event to Input while holding
 * TalsatiaBridge.glMutex, then unbinds the context, destroys it and terminates the display.
 */
package com.talsatia.application;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

import com.config.BuildConfig;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory implements GLSurfaceView.EGLContextFactory
{

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[ContextFactory] createContext"); }

		checkEglError("Before eglCreateContext", egl);

		// EGL_NO_CONTEXT as the share context means no GL objects are shared with another context.
		EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, EglAttribsBuilder.getInstance().getContextAttribs());
		
		checkEglError("After eglCreateContext", egl);

		synchronized (TalsatiaBridge.glMutex)
		{
			if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[ContextFactory][Mutex] The contex has been created in the thread " + Thread.currentThread().getId() + " and name " + Thread.currentThread().getName()); }
		}
		if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[ContextFactory]The context has been created in the thread " + Thread.currentThread().getId() + " and name " + Thread.currentThread().getName()); }

		return context;
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[ContextFactory] destroyContext"); }
		synchronized(TalsatiaBridge.glMutex) 
		{
			Input.sendKeyEvent(1, KeyEvent.KEYCODE_ENTER);
			if(BuildConfig.DEBUG) { Log.v("krm_java-GLSurfaceView", "[ContextFactory] sendFocusEvent"); }
		}
		// Releasing the context from the current thread first lets eglDestroyContext free it at
		// once, instead of deferring until it is no longer current.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		// Terminating the display releases every EGL resource still held on it.
		egl.eglTerminate(display);
		context = EGL10.EGL_NO_CONTEXT;
	}

	private void checkEglError(String prompt, EGL10 egl)
	{
		int error;
		// eglGetError returns the thread's last error and resets it to EGL_SUCCESS, so this logs
		// that error and then stops; it never throws.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			Log.e("krm_java-GLSurfaceView", String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
}
