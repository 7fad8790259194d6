/*
 * Immutable pair of device type and serial number; both values are stored as given, nulls
 * included, and read back through the two getters.
 */
package com.amazon.clouddrive.device.client;

/**
 * Identifies the device that sends the requests: its device type and serial number.
 */
public class DeviceId {

    private final String deviceType;
    private final String deviceSerialNumber;

    public DeviceId(String deviceType, String deviceSerialNumber) {
        this.deviceType = deviceType;
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }
}
