// Stand-in for the device messaging service's message. The host puts the payload bytes in the
// delivered intent as the byte[] extra "payload" (EXTRA_PAYLOAD).
package com.amazon.dcp.messaging;

import android.content.Intent;

public final class Message {

    /** Intent extra holding the payload bytes. */
    public static final String EXTRA_PAYLOAD = "payload";

    private final byte[] payload;

    private Message(byte[] payload) {
        this.payload = payload;
    }

    /**
     * @return the message carried by the intent; its payload is null when the intent has none
     */
    public static Message constructMessageFromIntent(Intent intent) {
        return new Message(intent.getByteArrayExtra(EXTRA_PAYLOAD));
    }

    public byte[] getPayload() {
        return payload;
    }
}
