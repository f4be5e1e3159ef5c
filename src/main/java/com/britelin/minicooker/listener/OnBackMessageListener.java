/*
 * Callback reporting a boolean outcome together with a message string.
 */
package com.britelin.minicooker.listener;

public interface OnBackMessageListener {
    void listener(boolean result, String message);
}
