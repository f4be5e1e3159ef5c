/*
 * Empty overloads let a subclass override only the selection variant it needs: a boolean, a dialog
 * plus boolean, or an int id.
 */
package com.britelin.minicooker.listener;

import android.app.Dialog;

public class OnDialogSelectedListener {
    /**
     * 左右按钮监听
     */
    public void selectedListener(boolean result) {
    }

    public void selectedListener(Dialog dialog, boolean result) {
    }

    public void selectedListener(int id) {
    }
}
