package com.amazon.zico.pdocs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.dcp.messaging.Message;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonLoader;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.receiver.AbstractBroadcastReceiver;
import com.amazon.zico.util.LogUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * A {@link android.content.BroadcastReceiver} for receiving Send2Kindle messages over DCP {@link Message}
 * delivery mechanism.
 */
public class DocsMessageReceiver extends AbstractBroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(DocsMessageReceiver.class);

    // Constants
    private static final String S_DOCS_MESSAGE_TYPE = "docsMessageType";
    private static final String S_DOCS_MESSAGE_MEMBER_OBJECT_ID = "objectId";
    /**
     * The value of docsMessageType that is acted on; every other type is ignored.
     */
    private static final String S_DOCS_MESSAGE_TYPE_DELIVERY = "docsDelivery";
    // Ion
    private static final IonLoader ionLoader = IonSystemBuilder.standard().build().getLoader();

    @Inject CloudDriveManager cloudDriveManager;
    @Inject DocsDownloadManager downloadManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Runs first because the injected managers are read later by the background task.
        ensureInstanceIsInjected();

        final Message message = Message.constructMessageFromIntent(intent);
        processMessage(message.getPayload());
    }

    /**
     * Process the Ion message via the IonStruct.  Get the docsMessageType and verify is the 'docsDelivery' type.
     * If it is any other message type, do nothing and return.
     * If it is docsDelivery, extract the document id from the message payload and, if it is valid,
     * process the document on a background task.
     * @param buf Bytes
     */
    private void processMessage(final byte[] buf) {
        // Only the first top-level Ion value is read, and it must be a struct or the cast throws.
        IonDatagram facetDatagram = ionLoader.load(buf);
        IonStruct ionResult = (IonStruct) facetDatagram.get(0);

        // The type field must be an Ion string for the cast to succeed.
        final IonString messageTypeIon = (IonString) ionResult.get(S_DOCS_MESSAGE_TYPE);
        final String messageType = messageTypeIon.stringValue();
        LOG.debug("DocsMessageReceiver - messageType : " + messageType);

        if (S_DOCS_MESSAGE_TYPE_DELIVERY.equals(messageType)) {
            final String objectId = getObjectId(ionResult);
            // Both a null and an empty id end processing here, before any task is created.
            if (objectId == null || objectId.equals("")) {
                // Exit
                LOG.warn("DocsMessageReceiver - received invalid clouddrive object id. Exiting...");
                return;
            }

            try {
                // onReceive runs on the main thread, so the network and database work is moved to
                // a background task.
                final AsyncTask<Void, Void, Void> downloadtask = new AsyncTask<Void, Void, Void> () {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        processMySendToKindleDocument(objectId);
                        return null;
                    }
                };

                // Uses the shared thread pool, so several deliveries can be processed at the same
                // time.
                downloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Exit
                return;
            } catch (final RuntimeException e) {
                // A RuntimeException while scheduling is logged and the message is dropped.
                LOG.error("DocsMessageReceiver - RuntimeException : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Extracts the object Id from a message
     * @param struct the iondatagram cast to IonStruct
     * @return clouddrive object id
     */
    private String getObjectId(final IonStruct struct){
        // The objectId field must be an Ion string for the cast to succeed.
        final IonString objectId = (IonString) struct.get(S_DOCS_MESSAGE_MEMBER_OBJECT_ID);
        LOG.debug("DocsMessageReceiver - object ID is {}", objectId );
        return objectId.stringValue();
    }


    /**
     * Process a received (docsDelivery) documentId
     *
     * @param objectId CloudDrive construct ID
     */
    private void processMySendToKindleDocument(final String objectId) {
        // Cloud Drive logic is done inside one try block
        CloudDriveObject cloudDriveObject = null;
        // Read by the finally block: an interrupted Cloud Drive call stops the carousel add
        // and the download.
        boolean interrupted = false;
        // Stays null unless the database lookup below was reached, which keeps the finally block
        // from converting anything.
        DocumentsRow original = null;
        try {
            final CloudDriveObjectInfo objectInfo = cloudDriveManager.getInfoById(objectId);

            final CloudDriveObjectStatus status = objectInfo.getStatus();

            // A recycled object ends the try block before any database change.
            if (status.equals(CloudDriveObjectStatus.RECYCLED)) {
                LOG.warn("DocsMessageReceiver - Object was recycled before download started.");
                return;
            }

            cloudDriveObject = CloudDriveObjectBuilder.createObject(objectInfo);
            if (!(cloudDriveObject instanceof CloudDriveFile)) {
                LOG.warn("DocsMessageReceiver - CloudDrive object is not an instance of CloudDriveFile.");
                return;
            }
            // The source is set before the insert below, so a newly added row is already a pdoc.
            cloudDriveObject.setOriginalSource(Source.READER_PDOC);

            // An existing row is not re-added. If it came from another source, the finally block
            // converts it instead.
            original = DatabaseImpl.getInstance().getDocument(objectId);
            // Null == the document does not exist in the DB.
            if (original == null) {
                DatabaseImpl.getInstance().addCloudDriveObject(cloudDriveObject);
                LOG.warn("DocsMessageReceiver - Added document " + objectId + " to database.");
            }
        } catch (final CloudDriveException e) {
            LOG.error("DocsMessageReceiver - CloudDriveException : " + e.getLocalizedMessage());
            interrupted = e.getReason() == CloudDriveException.Reason.Interrupted;
            return;
        } finally {
            // If it was not null, and the source != PDOC, convert it to a Send2Kindle document
            if (original != null && original.originalSource != Source.READER_PDOC) {
                // Runs in finally, so an existing row is converted even if a later step in the try
                // block fails.
                convertToSend2KindleDocument(objectId);
            }
            if (!interrupted && cloudDriveObject instanceof CloudDriveFile) {
                // The carousel entry is added before the download starts. Only reached once a file
                // object was built and no Interrupted exception occurred.
                LegacyZicoApplication.getInstance().createCmsAdapter().addToCarousel(objectId, false);
                downloadManager.startDownload(objectId, false);
            }
        }
    }

    /**
     * Converts an existing document in the database to a cloud drive pdoc document
     *
     *  @param objectId object Id
     */
    private void convertToSend2KindleDocument(final String objectId) {
        LOG.debug("DocsMessageReceiver - Converting existing cloud drive file to cloud drive pdoc document: {}", objectId);
        DatabaseImpl.getInstance().setOriginalSourceToPdoc(objectId);
    }
}
