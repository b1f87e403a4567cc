/*
 * One-method callback with no arguments and no return value.
 */
package com.talnora.krui.callback;

public interface EfunBindCallback {
    public void bind();
}
