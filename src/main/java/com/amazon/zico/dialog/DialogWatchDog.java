package com.amazon.zico.dialog;

import android.app.Dialog;

/**
 * Listener interface for dialogs shown from the screens.
 */
public interface DialogWatchDog {

    /**
     * Called when a dialog has been dismissed.
     * @param dialog that was dismissed.
     */
    void onDialogDismissed(Dialog dialog);

    /**
     * Called when a dialog has been
     * shown.
     * @param dialog that was displayed.
     */
    void onDialogShown(Dialog dialog);
}
