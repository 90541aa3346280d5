/*
 * Callback with one no-argument method named dispatchKeyEvent.
 */
package com.misavan.widget;

public interface TouchEven {
    void dispatchKeyEvent();
}
