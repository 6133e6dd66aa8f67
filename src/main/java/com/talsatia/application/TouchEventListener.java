/*
 * Single-method contract that receives a MotionEvent and returns a boolean.
 */
package com.talsatia.application;

import android.view.MotionEvent;

public abstract interface TouchEventListener
{
    public abstract boolean dispatchTouchEvent(MotionEvent event);
}
