/*
 * Lets the user change which book-kind collections a document belongs to, and create a new
 * collection for it, through two dialogs backed by a CMS connection. showDialog connects, loads
 * the document's CMS record and the collection lists on a background thread, then shows the dialog
 * on the UI thread. Whichever way a dialog closes, one callback then either disconnects or saves
 * the pending changes on another background thread and disconnects. A single DialogData carries
 * the loaded lists, the user's pending edits and a cancel flag that any step can set to skip the
 * rest. The server stays connected from load until save ends or a cancel is seen.
 */
package com.amazon.zico.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.ebook.util.text.StringUtil;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CollectionItem;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ContentReader;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.Item;
import com.amazon.kindle.cms.api.LibraryType;
import com.amazon.kindle.cms.api.Localizer;
import com.amazon.kindle.cms.api.Query;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.dialog.DialogWatchDog;
import com.amazon.zico.legacy.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.MiscUtil;
import com.amazon.zico.util.ThreadUtil;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Holds no state of its own; each call to showDialog builds a fresh DialogData and passes it
 * through the static helpers below.
 */
public class AddToCollectionDialog {
    private static final Logger LOG = LogUtil.getLogger(AddToCollectionDialog.class);

    /**
     * Loading runs in doInBackground, the dialog is shown from onPostExecute on the UI thread, and
     * saving runs on the thread pool. Errors passed to onConnectException are ignored; only a
     * CommunicationException thrown by connect itself is logged.
     */
    public static void showDialog(final Context appContext, final DocsListingObject docObject, final DialogWatchDog dialogWatchDog) {
        final DialogData ctx = new DialogData(appContext, docObject);

        final CMSApi api = CMSApi.instance(appContext);
        try {
            api.connect(new CMSApi.ConnectionCallback() {
                @Override
                public void onConnect(final CMSServer server) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            prepareAddToCollectionDialogModels(server, ctx);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // The flag can only be set at this point by
                            // prepareAddToCollectionDialogModels, when the record could not be
                            // found or a query failed, so the dialog is not shown.
                            if (ctx.operationIsCanceled) {
                                server.disconnect();
                            } else {
                                // This runnable is the single close path, shared by confirm,
                                // cancel, back key or outside tap, and the add-new-collection
                                // dialog.
                                showAddToCollectionDialog(ctx, dialogWatchDog, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ctx.operationIsCanceled) {
                                            server.disconnect();
                                        } else {
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    try {
                                                        // The finally releases the connection even if the
                                                        // save throws at runtime; CommunicationException is
                                                        // already caught inside the save.
                                                        saveAddToCollectionDialogResults(ctx, server);
                                                    } finally {
                                                        server.disconnect();
                                                    }
                                                    return null;
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }
                                });
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override public void onDisconnect() { }
                @Override public void onConnectException(Throwable ex) throws RuntimeException { }
            });
        } catch (CommunicationException e) {
            LOG.error("Communication exception with CMS", e);
        }
    }

    /**
     * Applies the edits in a fixed order: removals, additions to existing collections, then
     * creation of each new collection and adding the document to it. A CommunicationException
     * stops the remaining steps, while steps already sent to the server are kept.
     */
    private static void saveAddToCollectionDialogResults(final DialogData ctx, final CMSServer server) {
        try {
            //Remove from collections
            for (Long collectionId : ctx.removedFromCollections) {
                server.removeFromCollection(collectionId, ctx.cmsDocItem.getConsumerId());
            }

            //Add to existing collections
            for (Long collectionId : ctx.addedToCollections) {
                server.addToCollection(collectionId, ctx.cmsDocItem.getConsumerId());
            }

            //Add to new collections
            for (NewCollectionData newCollection : ctx.newCollectionsToAdd) {
                // The language tag of the new title is guessed from the name itself, with the
                // device language tag passed in as the second argument.
                String languageTag = StringUtil.shortStringLanguageGuesser(newCollection.collectionName, MiscUtil.getLanguageTag());
                SortableName title = new SortableName(newCollection.collectionName, newCollection.collectionPronunciation, languageTag);
                String phoneticTitle = newCollection.collectionPronunciation;
                Long newCollectionId = server.createCollection(title, CollectionItem.Kind.BOOK, phoneticTitle);

                // A null id means the server did not create the collection; the document is left
                // out of it and any further new collections are still tried.
                if (newCollectionId == null) {
                    LOG.warn("Failed to create collection: " + newCollection.collectionName);
                } else {
                    server.addToCollection(newCollectionId, ctx.cmsDocItem.getConsumerId());
                }
            }

            //Notify observers of the documents content after a delay
            if (!ctx.removedFromCollections.isEmpty() || !ctx.addedToCollections.isEmpty()) {
                ThreadUtil.postOnMainThreadDelayed(new Runnable() {
                    @Override public void run() {
                        LegacyZicoApplication.getInstance().getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
                    }
                }, 2000L);
            }
        } catch (CommunicationException e) {
            LOG.error("Error", e);
            ctx.operationIsCanceled = true;
        }
    }

    /**
     * Runs one query for the record and both lists and closes it in the finally, including on the
     * early return. Any failure sets the cancel flag so the caller disconnects instead of showing
     * the dialog.
     */
    private static void prepareAddToCollectionDialogModels(CMSServer server, DialogData ctx) {
        try {
            Query query = server.beginQuery();
            try {
                // A null result means the document is neither known to the CMS nor registrable.
                ctx.cmsDocItem = findOrRegisterInCMS(server, query, ctx);
                if (ctx.cmsDocItem == null) {
                    ctx.operationIsCanceled = true;
                    LOG.warn("Failed to add DocItem to CMS: " + ctx.docObject.getObjectId() + " name:" + ctx.docObject.getDisplayName());
                    return;
                }

                //Query all collections
                ctx.allCollections.addAll(getAllBooksCollections(query));

                //Query collections the doc is in
                ctx.docCollections.addAll(getDocCollections(query, ctx.cmsDocItem.getConsumerId()));
            } finally {
                query.close();
            }
        } catch (CommunicationException e) {
            LOG.error("Error", e);
            ctx.operationIsCanceled = true;
        }
    }

    /**
     * Walks every item in the COLLECTIONS library and keeps only those of kind BOOK. An item whose
     * kind cannot be read is logged and skipped, so one bad entry does not end the scan.
     */
    private static List<CollectionItem> getAllBooksCollections(Query query) throws CommunicationException {
        final List<CollectionItem> res = new ArrayList<CollectionItem>();
        query.queryLibrary(LibraryType.COLLECTIONS, new ContentReader<Item>() {
            @Override
            protected void processItem(Item item) {
                CollectionItem ci = (CollectionItem) item;
                try {
                    if (ci.getCollectionKind() == CollectionItem.Kind.BOOK) {
                        res.add(ci);
                    }
                } catch (ContentException e) {
                    LOG.error("Failed to get collection kind: " + ci.getId(), e);
                }
            }
        }, null);
        return res;
    }

    /**
     * Returns the consumer ids of the collections that already hold the document; the dialog
     * compares these against CollectionItem.getConsumerId to set the initial checks and to tell
     * additions from removals.
     */
    private static Set<Long> getDocCollections(Query query, final Long docConsumerId) throws CommunicationException {
        final Set<Long> res = new HashSet<Long>();
        query.queryCollectionMembership(docConsumerId, new ContentReader<Item>() {
            @Override
            protected void processItem(Item item) {
                CollectionItem ci = (CollectionItem) item;
                res.add(ci.getConsumerId());
            }
        });
        return res;
    }

    /**
     * Looks the document up by its producer id in "kindle.content.docs". If that finds nothing and
     * the object is a CloudDriveFile or LocalFileViewAdapter, its database row is written to the
     * CMS and the lookup is repeated; any other type returns null.
     */
    private static DocItem findOrRegisterInCMS(CMSServer server, Query query, DialogData ctx) throws CommunicationException {
        String docProducerId = LegacyCmsAdapter.getCMSProducerId(ctx.docObject);
        DocItem cmsDocItem = (DocItem) query.queryItem(docProducerId, "kindle.content.docs");
        if (cmsDocItem == null) {
            boolean isRegistrable = ctx.docObject instanceof CloudDriveFile || ctx.docObject instanceof LocalFileViewAdapter;
            LOG.debug("No CMS record found: {}, name: {} registering document in CMS: {}", docProducerId, ctx.docObject.getDisplayName(), isRegistrable);
            if (isRegistrable) {
                DocumentsRow row = DatabaseImpl.getInstance().getDocument(ctx.docObject.getObjectId());
                LegacyZicoApplication.from(ctx.appContext).createCmsAdapter().updateItemInCms(row, server);
                cmsDocItem = (DocItem) query.queryItem(docProducerId, "kindle.content.docs");
            }
        }
        LOG.debug("CMS record id: {}", cmsDocItem == null ? null : cmsDocItem.getId());
        return cmsDocItem;
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread. It builds the main dialog, prepares
     * the new-collection dialog in advance, sorts the collections and sets their initial check
     * states.
     */
    private static void showAddToCollectionDialog(final DialogData ctx, final DialogWatchDog dialogWatchDog, final Runnable onCloseCallback) {
        LayoutInflater factory = LayoutInflater.from(ctx.appContext);
        final View view = factory.inflate(R.layout.add_to_collection_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx.appContext);
        builder.setTitle(R.string.collections_add_to_collection_dialog_title);
        builder.setView(view);
        final Dialog addToCollectionDialog = builder.create();
        addToCollectionDialog.setOnCancelListener(closeOnCancel(ctx, dialogWatchDog, onCloseCallback));

        // Don't create the "Add to New Collection" dialog until the "Add to Collection/List" dialog is opened
        TextView textView = (TextView) view.findViewById(R.id.create_collection);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_icon_selector,0,0, 0);
        final Dialog addToNewCollectionDialog = createAddToNewCollectionDialog(ctx, dialogWatchDog, onCloseCallback);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // dismiss rather than cancel, so the cancel listener does not fire and the close
                // callback is not run here. The second dialog runs it when it closes, which means
                // check changes already made in this dialog are saved together with the new
                // collection.
                addToCollectionDialog.dismiss();
                addToNewCollectionDialog.show();
                dialogWatchDog.onDialogDismissed(addToCollectionDialog);
                dialogWatchDog.onDialogShown(addToNewCollectionDialog);
            }
        });

        // sort the collections alphabetically
        Collections.sort(ctx.allCollections, new Comparator<Item>() {
            private final Localizer localizer = new Localizer(Locale.getDefault());

            @Override
            public int compare(Item lhs, Item rhs) {
                int compareTo = 0;
                try {
                    // Titles are compared through a Localizer for the default locale; if either
                    // title cannot be read, the pair is treated as equal.
                    compareTo = lhs.getTitle(localizer).compareTo(rhs.getTitle(localizer));
                } catch (ContentException e) {
                    LOG.error("Could not parse sort value for title", e);
                }

                return compareTo;
            }
        });

        final Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        // Stays disabled until at least one check differs from the document's original membership.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addToCollectionDialog.dismiss();
                dialogWatchDog.onDialogDismissed(addToCollectionDialog);
                onCloseCallback.run();
                // The counts cover only edits to existing collections and are recorded after the
                // callback has started the save.
                MetricsUtil.incrementMetricCount("AddToCollection", ctx.addedToCollections.size());
                MetricsUtil.incrementMetricCount("RemoveFromCollection", ctx.removedFromCollections.size());
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the callback runs, so the callback disconnects
                // instead of saving.
                ctx.operationIsCanceled = true;
                addToCollectionDialog.dismiss();
                dialogWatchDog.onDialogDismissed(addToCollectionDialog);
                onCloseCallback.run();
            }
        });

        final ListView collectionsList = (ListView) view.findViewById(R.id.collection_list);
        collectionsList.setItemsCanFocus(false);
        collectionsList.setAdapter(new AddToCollectionsAdapter(ctx.appContext, R.layout.collection_item, ctx.allCollections));

        // Initial checks reflect the membership loaded from the CMS; docCollections itself is
        // never changed afterwards.
        for (int i = 0; i < ctx.allCollections.size(); i++) {
            CollectionItem ci = ctx.allCollections.get(i);
            collectionsList.setItemChecked(i, ctx.docCollections.contains(ci.getConsumerId()));
        }

        collectionsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check state read here is the state after the tap. Example: the document is
                // in collection A; unchecking A puts A in removedFromCollections; checking it
                // again takes A out and does not add it to addedToCollections, since it was there
                // before, so both sets are empty and confirm turns off again.
                boolean isChecked = collectionsList.isItemChecked(position);
                final Long collectionId = ctx.allCollections.get(position).getConsumerId();
                boolean wasInCollectionBefore = ctx.docCollections.contains(collectionId);

                if (isChecked) {
                    ctx.removedFromCollections.remove(collectionId);
                    if (!wasInCollectionBefore) {
                        ctx.addedToCollections.add(collectionId);
                    }
                } else {
                    ctx.addedToCollections.remove(collectionId);
                    if (wasInCollectionBefore) {
                        ctx.removedFromCollections.add(collectionId);
                    }
                }

                // The two sets never share an id, because each tap removes the id from one set
                // before it may add it to the other.
                boolean hasChanges = ctx.addedToCollections.size() + ctx.removedFromCollections.size() > 0;
                confirmButton.setEnabled(hasChanges);
            }
        });

        // With no collections to list, the dividers around the empty list are hidden.
        if (ctx.allCollections.isEmpty()) {
            view.findViewById(R.id.top_list_divider).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.bottom_list_divider).setVisibility(View.INVISIBLE);
        }

        addToCollectionDialog.show();
        dialogWatchDog.onDialogShown(addToCollectionDialog);
    }

    /**
     * Builds but does not show the dialog for naming a new collection. It shares the close
     * callback and cancel handling with the main dialog, and its add button is enabled only while
     * the name field holds 1 to 63 characters.
     */
    private static Dialog createAddToNewCollectionDialog(final DialogData ctx, final DialogWatchDog dialogWatchDog, final Runnable onCloseCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx.appContext);
        builder.setTitle(R.string.collections_add_to_new_collection_dialog_title);

        LayoutInflater factory = LayoutInflater.from(ctx.appContext);
        final View view = factory.inflate(R.layout.create_new_collection, null);
        builder.setView(view);
        final AlertDialog createNewCollectionDialog = builder.create();
        createNewCollectionDialog.setOnCancelListener(closeOnCancel(ctx, dialogWatchDog, onCloseCallback));

        final Button addButton = (Button) view.findViewById(R.id.add_button);
        addButton.setEnabled(false);

        final TextView duplicateNameErrorMsg = (TextView) view.findViewById(R.id.creation_error);

        final EditText collectionNameEditText = (EditText) view.findViewById(R.id.collection_name);
        final EditText collectionPronunciationEditText = (EditText) view.findViewById(R.id.collection_pronunciation);
        
        setPronunciationVisibility(collectionPronunciationEditText);

        // Two watchers are attached: the first strips leading spaces and newlines, and the second
        // hides the duplicate-name message and enables the add button by length.
        collectionNameEditText.addTextChangedListener(new CollectionNameTextWatcher());
        
        collectionNameEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) {
                duplicateNameErrorMsg.setVisibility(View.GONE);
                // Example: a 63-character name enables the button, while an empty or 64-character
                // one disables it. Trailing spaces still count here, although the name is trimmed
                // when added.
                if (s == null || s.length() == 0 || s.length() > 63) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
            }
        });
        collectionNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Done clicks the add button only when it is enabled and then returns false.
                // Otherwise the action returns true, so a Done press is consumed while the name is
                // invalid.
                if (actionId == EditorInfo.IME_ACTION_DONE && addButton.isEnabled()) {
                    addButton.performClick();
                    return false;
                }

                return true;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String collectionName = collectionNameEditText.getText().toString().trim();
                String collectionPronunciation = collectionPronunciationEditText.getText().toString().trim();
                // A blank pronunciation falls back to the collection name itself.
                if (collectionPronunciation.length() == 0) {
                    collectionPronunciation = collectionName;
                }
                // Ensure the collection name is unique by comparing it to the list of existing collections
                for (CollectionItem ci : ctx.allCollections) {
                    if (ci.getTitle().equals(collectionName)) {
                        collectionNameEditText.selectAll();
                        addButton.setEnabled(false);
                        duplicateNameErrorMsg.setVisibility(View.VISIBLE);
                        duplicateNameErrorMsg.announceForAccessibility(duplicateNameErrorMsg.getText());
                        return;
                    }
                }
                // Queues the collection rather than creating it; the close callback then saves it
                // along with any check changes from the main dialog.
                ctx.newCollectionsToAdd.add(new NewCollectionData(collectionName, collectionPronunciation));
                createNewCollectionDialog.dismiss();
                dialogWatchDog.onDialogDismissed(createNewCollectionDialog);
                onCloseCallback.run();
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                createNewCollectionDialog.dismiss();
                dialogWatchDog.onDialogDismissed(createNewCollectionDialog);
                // Marks the whole operation canceled, so check changes made in the main dialog
                // before switching to this one are dropped as well.
                ctx.operationIsCanceled = true;
                onCloseCallback.run();
            }
        });

        return createNewCollectionDialog;
    }
    
    /**
     * Closing a dialog with the back key or a tap outside it cancels the operation, as its cancel
     * button does.
     */
    private static DialogInterface.OnCancelListener closeOnCancel(final DialogData ctx,
            final DialogWatchDog dialogWatchDog, final Runnable onCloseCallback) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ctx.operationIsCanceled = true;
                dialogWatchDog.onDialogDismissed((Dialog) dialog);
                onCloseCallback.run();
            }
        };
    }

    /**
     * The pronunciation field is made visible only when the default locale equals Locale.JAPAN or
     * Locale.JAPANESE; otherwise it keeps the visibility set by the layout.
     */
    private static void setPronunciationVisibility(EditText collectionPronunciationEditText) {
        if(Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
            collectionPronunciationEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TextWatcher to prevent the user from having leading spaces as well as
     * hitting the return/enter key.
     */
    private static class CollectionNameTextWatcher implements TextWatcher {
        /**
         * Read once from the line.separator system property and then shared by every instance.
         */
        private static String newline;

        public CollectionNameTextWatcher() {
            if (newline == null) {
                newline = System.getProperty("line.separator");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Remove leading spaces
            while (s.length() > 0 && s.charAt(0) == ' ') {
                s.delete(0, 1);
            }

            // Remove newlines
            for (int i = s.length(); i > 0; --i) {
                if (s.subSequence(i - 1, i).toString().equals(newline)) {
                    s.delete(i - 1, i);
                }
            }
        }
    }

    /**
     * Shows each collection's title in a CheckedTextView; the checked state itself comes from the
     * ListView's own check tracking, not from the adapter.
     */
    private static class AddToCollectionsAdapter extends ArrayAdapter<CollectionItem> {
        public AddToCollectionsAdapter(Context context, int resource, List<CollectionItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollectionItem ci = getItem(position);

            // Inflates a new row only when the ListView offers no recycled view; a recycled row
            // just has its text replaced.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.collection_item, parent, false);
            }

            CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.collection_item);
            textView.setText(ci.getTitle());
            return convertView;
        }
    };

    /**
     * Per-invocation state shared by the background load, the dialogs and the save. allCollections
     * is sorted in place when the dialog is shown. docCollections holds the original membership,
     * and the added and removed sets are differences against it. operationIsCanceled is written
     * from both the UI thread and background threads.
     */
    private static class DialogData {
        final Context appContext;
        final DocsListingObject docObject;
        DocItem cmsDocItem;
        final ArrayList<CollectionItem> allCollections = new ArrayList<CollectionItem>();
        final Set<Long> docCollections = new HashSet<Long>();
        final List<NewCollectionData> newCollectionsToAdd = new ArrayList<NewCollectionData>();
        final Set<Long> addedToCollections = new HashSet<Long>();
        final Set<Long> removedFromCollections = new HashSet<Long>();
        boolean operationIsCanceled = false;

        DialogData(Context appContext, DocsListingObject docObject) {
            this.appContext = appContext;
            this.docObject = docObject;
        }
    }

    /**
     * A name and pronunciation queued by the add-new-collection dialog; both are trimmed, and the
     * pronunciation equals the name when it was left blank.
     */
    static class NewCollectionData {
        String collectionName;
        String collectionPronunciation;

        public NewCollectionData(String collectionName, String collectionPronunciation) {
            this.collectionName = collectionName;
            this.collectionPronunciation = collectionPronunciation;
        }
    }
}
