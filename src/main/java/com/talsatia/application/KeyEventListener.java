/*
 * Single-method contract that receives a key code with its KeyEvent and returns a boolean.
 */
package com.talsatia.application;

import android.view.KeyEvent;

public abstract interface KeyEventListener
{
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
