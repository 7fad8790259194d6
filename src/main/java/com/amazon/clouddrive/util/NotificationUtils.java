package com.amazon.clouddrive.util;

import android.app.Notification;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.amazon.android.widget.AmazonTextView;

/**
 * Programmatically reads the text colour and size of a standard notification
 * so that custom notifications can be styled the same way.
 */
public class NotificationUtils {

    /**
     * This class is used to pass back the text properties found in a
     * standard notification.
     */
    public static class NotificationTextProperties {
        /** Meant for storing the text size of the notification in SP */
        public float textSize;
        /** Meant for storing the text color codes for notification */
        public int textColor;
    }

    /**
     * Private function to pick textView properties recursively from the view hierarchy for
     * a particular text string in the hierarchy
     * @param context Context used to read the display metrics
     * @param viewGroup container to parse
     * @param textViewTargetString Target text string
     * @return notification properties built for the applied textString, or null if not found
     */
    private static NotificationTextProperties getTextPropertiesForTextView(
            final Context context, final ViewGroup viewGroup, final String textViewTargetString) {

        final int count = viewGroup.getChildCount();
        NotificationTextProperties notificationTextProperties = null;

        // Look through the views for a TextView that contains the phrase
        for (int i = 0; i < count; ++i) {

            // Look in simple views for the TextView
            if (viewGroup.getChildAt(i) instanceof AmazonTextView) {

                final AmazonTextView text = (AmazonTextView) viewGroup.getChildAt(i);
                final String textString = text.getText().toString();

                // The match must be exact, and the first match in depth-first order wins.
                if (textViewTargetString.equals(textString)) {

                    notificationTextProperties = new NotificationTextProperties();
                    notificationTextProperties.textColor = text.getTextColors().getDefaultColor();
                    // getTextSize() is in pixels, and the display metrics below turn it into SP.
                    notificationTextProperties.textSize = text.getTextSize();

                    final DisplayMetrics metrics = new DisplayMetrics();
                    final WindowManager manager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    manager.getDefaultDisplay().getMetrics(metrics);
                    // Dividing by scaledDensity gives SP, so 27 px at a scaledDensity of 1.5
                    // becomes 18 sp.
                    notificationTextProperties.textSize = notificationTextProperties.textSize
                            / (metrics.scaledDensity);
                    return notificationTextProperties;
                }
            }
            // Else recurse on a sub group
            else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                // A null result only means this subtree had no match, so the scan goes on with
                // later siblings.
                notificationTextProperties = getTextPropertiesForTextView(context,
                        (ViewGroup) viewGroup.getChildAt(i), textViewTargetString);
                if (notificationTextProperties != null) {
                    return notificationTextProperties;
                }
            }
        }
        // Reached only when nothing matched, and the value is then null.
        return notificationTextProperties;
    }

    /**
     * Fallback used when the standard notification view cannot be inflated or
     * its text view cannot be found.
     * @return NotificationTextProperties This should prefill the required properties
     */
    private static NotificationTextProperties getFallbackNotificationTextColors() {

        // textColor here is a color resource ID, not the ARGB value the inflated path returns.
        // textSize is left at 0.
        final NotificationTextProperties notificationTextProperties
                            = new NotificationTextProperties();
        //TODO: Need to store it well in a xml resource file
        notificationTextProperties.textColor = android.R.color.black;

        return notificationTextProperties;
    }

    /**
     * Get textSize and textColor from standard notification
     * @param context
     *            Context required to inflate view.
     * @return NotificationTextProperties The text properties of the standard notification,
     *         or the fallback properties if they could not be determined.
     */
    public static NotificationTextProperties getDefaultNotificationTextColors(
            final Context context) {

        NotificationTextProperties notificationTextProperties = null;

        try {

            final Notification notification = new Notification();
            // The title text must equal the string searched for below, because that is how the
            // title view is found.
            notification.setLatestEventInfo(context, "DUMMY_NOTIFICATION_TEXT", "Utest", null);

            final LinearLayout linearLayout = new LinearLayout(context);
            // Inflating the notification's RemoteViews gives a real view tree to inspect. Any
            // exception here, or a non-ViewGroup result, ends in the fallback.
            final ViewGroup localView = (ViewGroup) notification.contentView.apply(context,
                    linearLayout);

            // Try to find and save the text color from the native content view
            notificationTextProperties = getTextPropertiesForTextView(context, localView,
                    "DUMMY_NOTIFICATION_TEXT");
            linearLayout.removeAllViews();
        }
        // Eat any exception so that the app doesn't crash
        catch (Exception e) {
            // Nothing to do except set the fallback text colour
        }

        // If anything failed, set the fallback colour resource Id so that later
        // the notification will be OK
        if (notificationTextProperties == null) {
            // Callers always receive a non-null object.
            notificationTextProperties = getFallbackNotificationTextColors();
        }
        return notificationTextProperties;
    }
}
