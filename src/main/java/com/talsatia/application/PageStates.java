/*
 * Page state codes are idle 0, loading 1 and loaded 2; they are static but not final.
 */
package com.talsatia.application;

final class PageStates {
    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;



}
