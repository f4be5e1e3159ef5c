/*
 * Callback reporting only a boolean outcome to its caller.
 */
package com.britelin.minicooker.listener;

public interface OnBackListener {
    void listener(boolean result);
}
