package com.talsatia.application;

import javax.microedition.khronos.egl.EGL10;

/**
 * Context attributes for eglCreateContext: the ES version ConfigChooser asks for (ES3 renderable
 * configs).
 */
final class EglAttribsBuilder
{
	/** EGL_CONTEXT_CLIENT_VERSION, which EGL10 does not name. */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final EglAttribsBuilder instance = new EglAttribsBuilder();

	public static EglAttribsBuilder getInstance()
	{
		return instance;
	}

	public int[] getContextAttribs()
	{
		return new int[] { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
	}
}
