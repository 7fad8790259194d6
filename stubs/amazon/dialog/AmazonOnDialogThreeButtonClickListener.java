// Stand-in for the device framework's amazon.dialog.AmazonOnDialogThreeButtonClickListener.
package amazon.dialog;

import android.content.DialogInterface;

/**
 * Hears which of a dialog's three buttons was pressed.
 */
public interface AmazonOnDialogThreeButtonClickListener {

    void onPositiveButtonClick(DialogInterface dialog);

    void onNegativeButtonClick(DialogInterface dialog);

    void onNeutralButtonClick(DialogInterface dialog);
}
