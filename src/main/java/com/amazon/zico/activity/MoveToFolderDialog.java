/*
 * Lets the user pick a cloud drive folder as the destination for moving one listing entry, then
 * starts a MoveToDifferentFolderThread with the chosen path and folder id. setUpDirectories loads
 * every cloud drive folder once and indexes the rows in three maps, and all later navigation reads
 * those maps instead of the database. Tapping a row descends into that folder and the back button
 * climbs to the parent. Both refill the shared mSubdirs list behind the adapter and rebuild the
 * title from mCurrentDir. showDialog must run before any navigation, because it creates mTitleView
 * and mListAdapter, which updateDirectories writes to.
 */
package com.amazon.zico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.clouddrive.task.MoveToDifferentFolderThread;
import com.amazon.zico.R;
import com.amazon.zico.viewadapter.DocsListingObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The dialog to list out various folder options
 */
public class MoveToFolderDialog {

    /**
     * Path of the shown folder below root, built from "/name" segments, e.g. "/Work/Reports";
     * empty means root. The title is CLOUD_DRIVE_ROOT followed by this path.
     */
    private String mCurrentDir = "";
    /**
     * Stays null until a folder is entered; the move button then falls back to the root's id.
     */
    private String mParentObjectId = null;
    /**
     * This same list instance backs mListAdapter, so navigation changes its contents in place
     * instead of replacing it.
     */
    private List<DocumentsRow> mSubdirs = null;
    private Context mContext;
    private TextView mTitleView;
    private ArrayAdapter<DocumentsRow> mListAdapter = null;
    /**
     * Compared by reference with rootObject to stop the back button at the top.
     */
    private DocumentsRow currentItemSelected = null;
    private DocumentsRow rootObject = null;
    private DocsListingObject mObjectToBeMoved = null;
    /**
     * Child folders keyed by parent id. The root gets an empty list up front, other lists are made
     * on demand, and folders with no children have no entry.
     */
    private Map<String, List<DocumentsRow>> mapObjectIdToFoldersInsideIt = new HashMap<String, List<DocumentsRow>>();
    /**
     * Folder id mapped to its parent's row, found by looking up parentObjectId in
     * mapObjectIdToSameFolder.
     */
    private Map<String, DocumentsRow> mapObjectIdToParentFolder = new HashMap<String, DocumentsRow>();
    /**
     * Folder id mapped to its own row, for every loaded folder including root.
     */
    private Map<String, DocumentsRow> mapObjectIdToSameFolder = new HashMap<String, DocumentsRow>();
    /**
     * Fixed label shown as the title prefix in place of the root row's name.
     */
    private final String CLOUD_DRIVE_ROOT = "Cloud Home";
    public MoveToFolderDialog(Context context, DocsListingObject docsEntry){
        mContext = context;
        mObjectToBeMoved = docsEntry;
    }

    public void showDialog() {
        final Resources resources = mContext.getResources();
        /**
         * 1. list of the folders in the cloud drive 2. the title shows the
         * root name followed by the current folder path 3. selection of
         * a folder lists out the folders inside it 4. No breakdown of an item
         * 5. limitation => Move to same folder is allowed.
         */
        mSubdirs = setUpDirectories();

        // Each tap appends the tapped folder's name to the path, makes that folder both the move
        // target and the shown folder, and lists its children.
        class DirectoryOnClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                // The adapter here is mListAdapter over mSubdirs, so the index refers to the list
                // as currently shown.
                mParentObjectId = ((DocumentsRow) ((AlertDialog) dialog).getListView()
                        .getAdapter().getItem(item)).objectId;
                mCurrentDir = mCurrentDir
                        + "/"
                        + ((DocumentsRow) ((AlertDialog) dialog).getListView().getAdapter()
                                .getItem(item)).name;
                currentItemSelected = (DocumentsRow) ((AlertDialog) dialog).getListView().getAdapter().getItem(item);
                updateDirectories(mParentObjectId);
            }
        }

        final AlertDialog.Builder dialogBuilder = createDirectoryChooserDialog(CLOUD_DRIVE_ROOT, mSubdirs, new DirectoryOnClickListener());
        dialogBuilder.setPositiveButton(resources.getString(R.string.btn_move_to_folder),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Null only when no folder was ever tapped; the move then targets root
                        // with an empty path.
                        if(mParentObjectId == null)
                            mParentObjectId = rootObject.objectId;
                        final MoveToDifferentFolderThread moveToDifferentFolderThread = new MoveToDifferentFolderThread(mContext, mObjectToBeMoved, mCurrentDir, mParentObjectId);
                        moveToDifferentFolderThread.start();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel), null);
        AlertDialog dirsDialog = dialogBuilder.create();
        // Show directory chooser dialog
        dirsDialog.show();
    }

    /**
     * Set up maps and data structures to map the folder entries in the cloud server
     * @return the folders directly inside the root folder
     */
    private List<DocumentsRow> setUpDirectories() {
        // The first pass indexes every row by id and takes a row with a null parent as root. The
        // second pass links children to parents, so the order of rows in the result does not
        // matter.
        final List<DocumentsRow> dirs = Database.getInstance().getCloudDriveFolders();

        final List<DocumentsRow> objectIds = new ArrayList<DocumentsRow>();
        Iterator<DocumentsRow> iterator = dirs.iterator();

        while (iterator.hasNext()) {
            final DocumentsRow object = iterator.next();
            mapObjectIdToSameFolder.put(object.objectId, object);
            if(object.parentObjectId == null) {
                rootObject = object;
                mapObjectIdToFoldersInsideIt.put(object.objectId, new ArrayList<DocumentsRow>());
            }
        }
        // Removing root keeps the second pass from listing it as a child or looking up its null
        // parent.
        dirs.remove(rootObject); //Delete root folder from initial folder view

        iterator = dirs.iterator();
        while (iterator.hasNext()) {
            final DocumentsRow object = iterator.next();
            mapObjectIdToParentFolder.put(object.objectId, mapObjectIdToSameFolder.get(object.parentObjectId));
            // put it in the map
            if (object.parentObjectId.equals(rootObject.objectId)) {
                objectIds.add(object);
                List<DocumentsRow> list = mapObjectIdToFoldersInsideIt.get(object.parentObjectId);
                list.add(object);
            } else {
                List<DocumentsRow> list = mapObjectIdToFoldersInsideIt.get(object.parentObjectId);
                // Other parents get their list the first time one of their children is seen.
                if (list == null) {
                    list = new ArrayList<DocumentsRow>();
                }
                list.add(object);
                mapObjectIdToFoldersInsideIt.put(object.parentObjectId, list);
            }
        }
        // Starting at root makes the back button do nothing until a folder is entered.
        currentItemSelected = rootObject;
        return objectIds;
    }

    /**
     * Show the folders inside the given folder and update the title with the current path
     * @param objectId the folder whose subfolders are listed
     */
    private void updateDirectories( final String objectId) {
        // Clear and addAll keep the adapter's list object, and notifyDataSetChanged redraws it.
        // For example, tapping "Work" at root turns the path from "" into "/Work", the title into
        // "Cloud Home/Work", and the list into Work's children.
        mSubdirs.clear();
        mSubdirs.addAll(getDirectories(objectId));
        mTitleView.setText(CLOUD_DRIVE_ROOT + mCurrentDir);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * get the folder entries which has the given objectId as the parent = folder
     * @param parentObjectId
     * @return the list of folder entries
     */
    private List<DocumentsRow> getDirectories(final String parentObjectId) {

        final List<DocumentsRow> objectIds = new ArrayList<DocumentsRow>();
        // A folder with no subfolders gives an empty list, so the dialog shows no rows but the
        // title still changes.
        if( null != mapObjectIdToFoldersInsideIt.get(parentObjectId)) {
            for (DocumentsRow object : mapObjectIdToFoldersInsideIt.get(parentObjectId)) {
                objectIds.add(object);
            }
        }
        return objectIds;
    }

    private AlertDialog.Builder createDirectoryChooserDialog(String title,
                                                             List<DocumentsRow> listItems, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // set RelativeLayout for title view.
        final RelativeLayout titleLayout = new RelativeLayout(mContext);
        final RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayout.setLayoutParams(labelLayoutParams);

        mTitleView = new TextView(mContext);
        mTitleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleView.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
        mTitleView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        mTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        mTitleView.setText(title);
        // insert a button for back operation
        final ImageButton mImage = new ImageButton(mContext);
        mImage.setImageResource(R.raw.move_to_folder_dialog_back_btn);
        mImage.setLayoutParams(new ViewGroup.LayoutParams(100,100));

        mImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                if(currentItemSelected == rootObject) {
                    return;
                } else {
                    // Drops the last path segment: "/Work/Reports" becomes "/Work", and "/Work"
                    // becomes "" because the slash is at index 0.
                    final int lastSlashIndex = mCurrentDir.lastIndexOf('/');
                    mCurrentDir = mCurrentDir.substring(0, lastSlashIndex);
                    // The parent id is read before currentItemSelected moves up. For a folder
                    // directly under root, the map returns the very rootObject instance, so the
                    // reference check above then stops further backing.
                    final String parentId = currentItemSelected.parentObjectId;
                    currentItemSelected = mapObjectIdToParentFolder.get(currentItemSelected.objectId);
                    // the move target follows the folder shown in the title
                    mParentObjectId = parentId;
                    updateDirectories(parentId);
                }
            }
        });
        // These params, given to addView below, replace the 100x100 params set on the button
        // above.
        RelativeLayout.LayoutParams lay2 = new RelativeLayout.LayoutParams(75, 75);
        lay2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // add back button and layout
        titleLayout.addView(mImage, lay2);
        titleLayout.addView(mTitleView);


        dialogBuilder.setCustomTitle(titleLayout);
        // Create custom directory chooser alert dialog

        mListAdapter = createListAdapter(listItems);
        // Index -1 leaves no row preselected.
        dialogBuilder.setSingleChoiceItems(mListAdapter, -1, onClickListener);
        // Not cancelable, so only the move or cancel button closes the dialog.
        dialogBuilder.setCancelable(false);
        return dialogBuilder;
    }

    private ArrayAdapter<DocumentsRow> createListAdapter(final List<DocumentsRow> items) {
        return new ArrayAdapter<DocumentsRow>(mContext, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) {
                    final TextView tv = (TextView) v;
                    tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The row's name is set explicitly instead of the adapter's default toString
                    // text. Removing the ellipsis and using WRAP_CONTENT height lets long names
                    // wrap onto more lines.
                    tv.setText(items.get(position).name);
                    tv.setEllipsize(null);
                }
                return v;
            }
        };
    }

}
