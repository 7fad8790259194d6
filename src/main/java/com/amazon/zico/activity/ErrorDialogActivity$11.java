package com.amazon.zico.activity;

import android.content.DialogInterface;

/**
 * Finishes the owning activity on any dismissal of its dialog.
 */
class ErrorDialogActivity$11
    implements DialogInterface.OnDismissListener
{

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        this$0.finish();
    }

    final ErrorDialogActivity this$0;

    ErrorDialogActivity$11(ErrorDialogActivity activity)
    {
        this$0 = activity;
    }
}
