package com.amazon.zico.model;

public enum DocumentLocation {

    /** S2K client apps views this document (file) as documents in Amazon Cloud only. */
    CLOUD("cloud"),

    /** S2K client apps views this document (file) as documents on the device only. */
    DEVICE("device"),

    /** S2K client apps views this document (file) as both in the Amazon Cloud and on the device. */
    CLOUD_DEVICE("cloud-device");

    /**
     * This string is the stored form, so renaming a value breaks reading rows already saved.
     */
    private String dbValue;

    DocumentLocation(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Returns null for null or unknown input. equals() is called on the constant's value, so a
     * null argument does not throw.
     */
    public static DocumentLocation fromDbValue(String dbValue) {
        for (DocumentLocation location: values()) {
            if (location.getDbValue().equals(dbValue)) {
                return location;
            }
        }
        return null;
    }

    public boolean isDeviceOnly() {
        return this == DEVICE;
    }

    public boolean isCloudOnly() {
        return this == CLOUD;
    }

    public boolean isCloudAndDevice() {
        return this == CLOUD_DEVICE;
    }

    /**
     * True for CLOUD and CLOUD_DEVICE. isDevice() likewise covers DEVICE and CLOUD_DEVICE.
     */
    public boolean isCloud() {
        return isCloudOnly() || isCloudAndDevice();
    }

    public boolean isDevice() {
        return isDeviceOnly() || isCloudAndDevice();
    }
}
