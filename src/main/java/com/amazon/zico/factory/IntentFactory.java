/*
 * Builds the Intents that show the documents list, drive the upload service, show a first-time
 * topic and start account registration. Each single-argument library overload reads the shared
 * LibraryState singleton, replaces one field, and passes a null parent object id to the
 * five-argument form. That form packs a new LibraryState into the intent's extras. The upload
 * intents target a service class that is resolved by name at run time, and an "operation" extra
 * tells that service what to do.
 */
package com.amazon.zico.factory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.model.LibraryState;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.SmartTab;
import com.amazon.zico.model.Sort;
import com.amazon.zico.model.SourceGroup;

public final class IntentFactory {

    /**
     * Keeps the current source group, location and sort and changes only the tab. The null parent
     * object id means the resulting state names no folder.
     */
    public static Intent newLibraryIntent(SmartTab smartTab) {

        LibraryState libraryState = LibraryState.getInstance();

        return newLibraryIntent(
                libraryState.sourceGroup,
                libraryState.location,
                libraryState.sort,
                smartTab,
                null
        );
    }

    public static Intent newLibraryIntent(Location location) {

        LibraryState libraryState = LibraryState.getInstance();

        return newLibraryIntent(
                libraryState.sourceGroup,
                location,
                libraryState.sort,
                libraryState.smartTab,
                null
        );
    }

    public static Intent newLibraryIntent(SourceGroup sourceGroup) {

        LibraryState libraryState = LibraryState.getInstance();

        return newLibraryIntent(
                sourceGroup,
                libraryState.location,
                libraryState.sort,
                libraryState.smartTab,
                null
        );
    }

    public static Intent newLibraryIntent(Sort sort) {

        LibraryState libraryState = LibraryState.getInstance();

        return newLibraryIntent(
                libraryState.sourceGroup,
                libraryState.location,
                sort,
                libraryState.smartTab,
                null
        );
    }

    /**
     * Builds a new LibraryState from the arguments instead of assigning to the singleton's fields,
     * and the receiver gets that state only as bundle extras.
     */
    public static Intent newLibraryIntent(SourceGroup sourceGroup, Location location, Sort sort, SmartTab smartTab, String parentObjectId) {

        LibraryState libraryState = new LibraryState(
                sourceGroup,
                location,
                sort,
                smartTab,
                parentObjectId
        );
        Bundle documentsListBundle = libraryState.toBundle();

        // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a Context that is not an
        // Activity.
        return new Intent("com.amazon.zico.action.ShowDocumentsList")
                .putExtras(documentsListBundle)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent newUploadIntent(final Context context, final String objectId) {
        // The "operation" extra selects the upload action, and "object_id" names the document to
        // upload.
        return new Intent(context, getUploadServiceClass())
                .putExtra("operation", "upload")
                .putExtra("object_id", objectId);
    }

    /**
     * The class is looked up by name instead of referenced directly. If it is absent, every
     * upload-related factory method throws a RuntimeException.
     */
    private static Class<?> getUploadServiceClass() {
        try {
            return Class.forName("com.amazon.zico.service.UploadService");
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("Upload service class was not found: com.amazon.zico.service.UploadService");
        }
    }

    public static Intent newResumeUploadsIntent(final Context context) {
        return new Intent(context, getUploadServiceClass())
                .putExtra("operation", "resume_uploads");
    }

    public static Intent newCancelActiveUploadsIntent(final Context context) {
        return new Intent(context, getUploadServiceClass())
                .putExtra("operation", "cancel_active_uploads");
    }

    /**
     * @param ftueTopic the first time user experience topic that is being requested to show
     * @return intent to show the given topic
     */
    public static Intent newShowFtueTopicIntent(FtueTopic ftueTopic) {

        // Only the topic's screen key is sent, under the "ftue_screen" extra.
        return new Intent("com.amazon.zico.action.ShowFtueTopic")
                .putExtra("ftue_screen", ftueTopic.screen.key());
    }

    // Register with new account
    public static Intent newRegisterIntent() {
        // Starts the add-account flow in a new task, and resets that task if one already exists.
        return new Intent("com.amazon.dcp.sso.AddAccount")
                .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // Prevents instantiation
    private IntentFactory() {
    }
}
