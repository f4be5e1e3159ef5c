/*
 * Callback reporting a saved file, its bytes and a success flag.
 */
package com.britelin.minicooker.listener;

import java.io.File;

public interface OnSaveFileListener {
    void fileListener(File file, byte[] bytes, Boolean success);
}
