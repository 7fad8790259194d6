/*
 * Backs up, through Android's key-value backup, which documents have been downloaded, using the
 * Boolean map from Database.getDownloadedObjects. performBackup writes one entity per map key
 * whose data is the Boolean as text, deletes entities for keys that have disappeared since the
 * previous state, and writes the current keys to the new state file. restoreEntity parses each
 * restored entity back to a Boolean and passes it with its key to RestorationDocuments. Both state
 * files are plain sequences of writeUTF strings.
 */
package com.amazon.zico.persistence;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.os.ParcelFileDescriptor;

import com.amazon.zico.util.LogUtil;
import com.google.common.collect.Sets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * A class for backing up and restoring the state of which items have been downloaded.
 */
final class DownloadedDocumentsBackupHelper implements BackupHelper {

    private static final Logger LOG = LogUtil.getLogger(DownloadedDocumentsBackupHelper.class);

    private final Database database;
    private final RestorationDocuments restore;

    /* package */
    DownloadedDocumentsBackupHelper(Database database, RestorationDocuments restore) {
        this.database = database;
        this.restore = restore;
    }

    @Override
    public void performBackup(ParcelFileDescriptor oldState,
            BackupDataOutput data, ParcelFileDescriptor newState) {
        LOG.trace("performBackup");
        // Read the old backup state.
        Set<String> oldDocuments = new HashSet<>();
        // Get the files
        Map<String, Boolean> downloadedDocuments = database.getDownloadedObjects();
        LOG.debug("downloadedDocuments = {}", downloadedDocuments);

        if (oldState != null) {
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(
                        oldState.getFileDescriptor()));

                // Read keys until the stream has no bytes left; an IOException keeps the keys read
                // so far.
                while (true) {
                    if (in.available() > 0) {
                        oldDocuments.add(in.readUTF());
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                LOG.error("Error reading old backup state.", e);
            }
        }

        LOG.debug("oldDocuments = {}", oldDocuments);

        // Keys in the previous state that the database no longer reports; a header with size -1
        // tells the backup system to delete that entity.
        Set<String> removed = Sets.difference(oldDocuments, downloadedDocuments.keySet());
        for (String removedValue : removed) {
            try {
                LOG.debug("Removing {} from backup.", removedValue);
                data.writeEntityHeader(removedValue, -1);
            } catch (IOException e) {
                LOG.error("Error removing unnecessary data.", e);
            }
        }

        for (Map.Entry<String, Boolean> entry : downloadedDocuments.entrySet()) {
            String key = entry.getKey();
            try {
                // Entity data is the text true or false in the default charset; for example true
                // is written as 4 bytes.
                final byte[] dataBuffer = entry.getValue().toString().getBytes();
                int len = dataBuffer.length;
                data.writeEntityHeader(key, len);
                data.writeEntityData(dataBuffer, len);
            } catch (IOException e) {
                LOG.error("Error backing up data.", e);
            }
        }

        // Data output stream for our new state file
        DataOutputStream out = new DataOutputStream(new FileOutputStream(newState.getFileDescriptor()));
        try {
            for (String key : downloadedDocuments.keySet()) {
                LOG.debug("Adding {} to backup.", key);
                out.writeUTF(key);
            }
        } catch (IOException e) {
            LOG.error("Error writing new backup state.", e);
        }
    }

    @Override
    public void restoreEntity(BackupDataInputStream data) {

        LOG.trace("restoreEntity, key = {}", data.getKey());
        // Buffer sized to the entity; Boolean.valueOf is true only for the text true ignoring
        // case, so a failed read leaves zero bytes and gives false.
        byte[] buffer = new byte[data.size()];
        try {
            data.read(buffer);
        } catch (IOException e) {
            LOG.error("Error restoring backup state for {}.", data.getKey(), e);
        }
        boolean isNew = Boolean.valueOf(new String(buffer));
        LOG.info("Backing up {} where isNew = {}", data.getKey(), isNew);
        restore.putFileToDownload(data.getKey(), isNew);
    }

    /**
     * Writes the database's current keys in the same writeUTF format performBackup reads as old
     * state.
     */
    @Override
    public void writeNewStateDescription(ParcelFileDescriptor newState) {
        LOG.trace("writeNewStateDescription");

        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(
                    newState.getFileDescriptor()));

            Map<String, Boolean> downloadedDocuments = database.getDownloadedObjects();
            for (String key : downloadedDocuments.keySet()) {
                LOG.info("Writing {} to state description.", key);
                out.writeUTF(key);
            }

        } catch (IOException e) {
            LOG.error("Error writing new backup state.", e);
        }
    }

}
