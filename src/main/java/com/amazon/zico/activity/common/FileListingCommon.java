package com.amazon.zico.activity.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.google.common.io.Files;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Provides document listing helper methods.
 */
public class FileListingCommon {

    private final static Logger LOG = LogUtil.getLogger(FileListingCommon.class);

    public static void openFile(Context context, String pathName, String extension) {
        LOG.trace("openFile: path={}, extension={}", pathName, extension);
        final Intent docOpenIntent = getFileOpenIntent(context, pathName, extension);

        try {
            // When no app handles the type, a toast is shown instead of letting the exception
            // propagate.
            context.startActivity(docOpenIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getFileOpenIntent(Context context, String pathName, String extension) {
        LOG.trace("getFileOpenIntent: path={}, extension={}", pathName, extension);
        String type = getMimeTypeFromExtension(extension);

        final Intent docOpenIntent = new Intent();
        docOpenIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context such as the application.
        docOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(pathName);
        docOpenIntent.setDataAndType(Uri.fromFile(file), type);
        return docOpenIntent;
    }

    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // Lower-casing uses a fixed locale so the lookup does not change with the device locale;
        // for example, Turkish would map "I" to a dotless i.
        String lcExtension = extension == null ? null : extension.toLowerCase(Locale.ENGLISH);
        String mimeType = myMime.getMimeTypeFromExtension(lcExtension);
        // Fallbacks apply only when the map has no type and an extension was given. A null
        // extension returns the map's result unchanged. Examples: "DOCM" becomes "docm" and gets
        // the docx type; an unmapped, non-Kindle "xyz" gives application/octet-stream.
        if (mimeType == null && extension != null) {
            if (lcExtension.equals("docm")) {
                mimeType = myMime.getMimeTypeFromExtension("docx");
            } else if (FileUtil.isKindleDocumentExtension(lcExtension)) {
                // Kindle documents open as Mobipocket e-books
                mimeType = "application/x-mobipocket-ebook";
            } else {
                mimeType = "application/octet-stream";
            }
        }

        return mimeType;
    }

    /**
     * Computes the MIME type from a file path.
     */
    public static String getMimeTypeFromPath(String filePath) {
        // For example, "a/b/report.PDF" gives "PDF", which getMimeTypeFromExtension lower-cases.
        final String ext = Files.getFileExtension(filePath);
        return getMimeTypeFromExtension(ext);
    }

    /**
     * Determines if there was a successful cloud or pdoc sync by the logged in account.
     */
    public static boolean successfulCloudOrPdocSync(SettingsManager settings) {
        // True if either sync flag is set.
        return settings.isPDocSynced() || settings.isCloudDriveSynced();
    }

    /**
     * Inserts the provided header as a header view placeholder reserving same amount of scrolling space at the top of
     * the list and causing the actual header to appear to scroll with the list.
     */
    public static void setupHidingHeader(Context context,
                                         final View hidingHeader,
                                         final ListView listView) {
        // Measure the header to get its height even if it is hidden
        hidingHeader.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Layout params setup
        LinearLayout headerPlaceholderView = new LinearLayout(context);
        headerPlaceholderView.setOrientation(LinearLayout.HORIZONTAL);
        AbsListView.LayoutParams headerPlaceholderLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                hidingHeader.getMeasuredHeight());
        headerPlaceholderView.setLayoutParams(headerPlaceholderLayoutParams);

        // The placeholder is not selectable and carries no data. Its height equals the header's
        // measured height.
        listView.addHeaderView(headerPlaceholderView, null, false);
        hidingHeader.setVisibility(View.VISIBLE);
        listView.setOverscrollHeader(new ColorDrawable(android.R.color.transparent));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                // With no child yet, such as an empty list or one not laid out, top is treated as
                // 0.
                int top = (v == null) ? 0 : v.getTop();
                // Once the placeholder scrolls off (first visible position above 0), the header is
                // hidden rather than moved.
                if (index == 0) {
                    // We want the header to be visible when real header view is displayed
                    hidingHeader.setVisibility(View.VISIBLE);
                    // The header follows the first row upward, so a top of -40 shifts it up 40 px.
                    // A positive top leaves its Y where it was.
                    if (top <= 0) {
                        // Only scroll up, prevent sudden bottom margin appear to scroll down
                        hidingHeader.setY(top);
                    }
                } else {
                    // We want to hide header when docs display
                    hidingHeader.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
