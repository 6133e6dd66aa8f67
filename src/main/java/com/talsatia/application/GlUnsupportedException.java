package com.talsatia.application;

/**
 * Thrown by the GameSurfaceView constructor when the device has no OpenGL ES 2.0 support.
 */
final class GlUnsupportedException extends Exception
{
}
