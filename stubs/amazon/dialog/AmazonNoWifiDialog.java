// Stand-in for the device framework's amazon.dialog.AmazonNoWifiDialog.
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog telling the user that there is no network connection.
 */
public class AmazonNoWifiDialog extends AlertDialog {

    public AmazonNoWifiDialog(Context context) {
        super(context);
        setTitle("No network connection");
        setMessage("Connect to a Wi-Fi network and try again.");
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
