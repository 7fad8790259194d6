package com.amazon.zico.manager.internal;

import com.amazon.zico.util.KeyValueStringBuilder;

/**
 * Keeps track of the checkpoint marker returned from the server while
 * checking for service changes.
 */
public class CdsManagerCheckForUpdatesState {

    /**
     * This is the value returned before any checkpoint has been set from a server response.
     */
    private String checkpointKey = "";

    /**
     * Get/set the most recently known checkpoint key.
     * This will either initially be empty ("") or else will be whatever was
     * most recently last returned from the server.
     */
    public String getCheckpointKey() {
        return checkpointKey;
    }

    /**
     * The value is stored as given, with no check, so a null here is later returned by
     * getCheckpointKey().
     */
    public void setCheckpointKey(String checkpointKey) {
        this.checkpointKey = checkpointKey;
    }

    @Override
    public String toString() {
        return "CheckForUpdatesState[" + (new KeyValueStringBuilder()
                .add("checkpoint", checkpointKey)
                .build())+ "]";
    }
}
