package com.amazon.zico.manager.internal;

import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.util.LogUtil;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Utility methods for converting between Cloud Drive IDs and device-cached IDs.
 */
public final class CdsManagerIdsUtil {
    private static final Logger LOG = LogUtil.getLogger(CdsManager.class);

    /**
     * 16 bytes encode to 22 characters without padding. This is how convertCloudToDeviceId tells
     * the two forms apart from the 36-character UUID text.
     */
    private static final BaseEncoding BASE64_URL_ENCODING = BaseEncoding.base64Url().omitPadding();
    private static final int DEVICE_ID_LENGTH = 36;
    private static final int UUID_SIZE_IN_BYTES = 16;

    // Utility class - not instantiable.
    private CdsManagerIdsUtil() {
        // empty
    }

    public static UUID decodeUUID(String cloudDriveId) {
        try {
            byte[] bytes = BASE64_URL_ENCODING.decode(cloudDriveId);

            // The check runs inside the try, so a wrong length is wrapped again by the catch
            // below. Callers always get IllegalArgumentException for bad input.
            if (bytes.length != UUID_SIZE_IN_BYTES) {
                throw new IllegalArgumentException("Invalid ID: " + cloudDriveId);
            }

            // The default byte order is big-endian, so bytes 0–7 become the most significant half.
            // This matches the order written by convertDeviceToCloudId, so the two methods
            // round-trip.
            ByteBuffer buffer = ByteBuffer.allocate(8);

            buffer.put(bytes, 0, 8).rewind();
            long mostSignificantBits = buffer.asLongBuffer().get();

            buffer.clear();
            buffer.put(bytes, 8, 8).rewind();
            long leastSignificantBits = buffer.getLong();

            return new UUID(mostSignificantBits, leastSignificantBits);
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Invalid ID: " + cloudDriveId, ex);
        }

    }

    /**
     * Any 36-character input is returned unchanged as if already a device ID. For other lengths, a
     * failed decode also returns the input unchanged instead of throwing.
     */
    public static String convertCloudToDeviceId(String cloudId) {
        String deviceId = cloudId;
        if (cloudId.length() != DEVICE_ID_LENGTH) {
            try {
                deviceId = CdsManagerIdsUtil.decodeUUID(cloudId).toString();
            } catch (RuntimeException e) {
                LOG.debug("Failed to convert cloud-id to device-id!: {}", cloudId);
            }
        }
        return deviceId;
    }

    /**
     * Converts a uuid of the form "8c8f5dfa-f4a1-4c3e-9b3f-ca05b5d6b8ee" to a
     * base64 encoded string that does not have padding ('=') characters in it.
     *
     * NOTE: The uuid is first converted to a 16-byte array, and then Base64 encoded.
     *
     * @param uuidString uuid to convert to base64
     * @return uuid base64url encoded without padding.
     */
    public static String convertDeviceToCloudId(String uuidString) {
        // Throws IllegalArgumentException for anything UUID.fromString rejects. Unlike the reverse
        // conversion, there is no fallback.
        UUID uuid = UUID.fromString(uuidString);

        ByteBuffer uuidBuffer = ByteBuffer.wrap(new byte[UUID_SIZE_IN_BYTES]);
        uuidBuffer.putLong(uuid.getMostSignificantBits());
        uuidBuffer.putLong(uuid.getLeastSignificantBits());

        byte[] uuidAsBytes = uuidBuffer.array();

        return BASE64_URL_ENCODING.encode(uuidAsBytes);
    }
}
