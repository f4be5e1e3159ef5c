/*
 * Callback reporting a selection state together with a teacher id.
 */
package com.britelin.minicooker.listener;

public interface ShowInviteDialogListener {
    void clickCheckInvite(boolean selected, String teacherId);
}
