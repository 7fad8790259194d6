/*
 * Handles incoming intents on the IntentService worker thread. Once the intent and its extras are
 * confirmed present, it reads a file path and an object id from the extras. When both are present,
 * it starts the upload service that IntentFactory builds for that object id. Only the object id is
 * passed on; the file path only decides whether an upload happens.
 */
package com.amazon.zico.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.zico.Utils;
import com.amazon.zico.factory.IntentFactory;

import org.slf4j.Logger;

/**
 * A service for managing intent-originated upload requests for Zico.
 */
public class ActionSendService extends IntentService {
    private static final Logger LOG = Utils.getLogger(ActionSendService.class);
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_OBJECT_ID = "object_id";

    public ActionSendService() {
        // The simple class name is used to name the IntentService worker thread.
        super(ActionSendService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LOG.warn("null intent received in ActionSendService. Doing nothing.");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            LOG.warn("null intent extras received in ActionSendService. Doing nothing.");
            return;
        }

        if (extras.containsKey(KEY_FILE_PATH)) {
            String filePath = intent.getStringExtra(KEY_FILE_PATH);
            String objectId = intent.getStringExtra(KEY_OBJECT_ID);
            // A request missing either value is dropped silently, with nothing logged.
            if (filePath != null && objectId != null) {
                Intent i = IntentFactory.newUploadIntent(this, objectId);
                startService(i);
            }
        }
    }
}
