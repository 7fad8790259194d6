// Stand-in for the device framework's amazon.dialog.AmazonAlertDialog.
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alert dialog with a title, a message and positive and negative buttons, reporting its button
 * presses to a three-button listener.
 */
public class AmazonAlertDialog extends AlertDialog {

    public AmazonAlertDialog(Context context, String title, String message, String positiveButtonText,
            String negativeButtonText, final AmazonOnDialogThreeButtonClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == BUTTON_POSITIVE) {
                    listener.onPositiveButtonClick(dialog);
                } else if (which == BUTTON_NEGATIVE) {
                    listener.onNegativeButtonClick(dialog);
                } else {
                    listener.onNeutralButtonClick(dialog);
                }
            }
        };
        setButton(BUTTON_POSITIVE, positiveButtonText, onClick);
        setButton(BUTTON_NEGATIVE, negativeButtonText, onClick);
    }

    /** Shows the view below the message; call before show(). */
    public void addCustomView(View view) {
        setView(view);
    }
}
