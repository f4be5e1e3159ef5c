/*
 * Callback receiving downloaded content as a byte array.
 */
package com.britelin.minicooker.listener;

public interface OnDownLoadListener {
    void onBack(byte[] data);
}
