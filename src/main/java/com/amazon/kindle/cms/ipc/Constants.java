/*
 * Holds the fixed version and service binding values that this library and the CMS service share;
 * none of them change at run time.
 */
package com.amazon.kindle.cms.ipc;

/**
 * Values both sides of the contract agree on.
 */
public final class Constants
{
    /**
     * Version of this library's side of the contract. Services accept clients by it, and the
     * consumer queries carry it in their "version" parameter.
     */
    public static final SoftwareVersion API_VERSION = new SoftwareVersion(1, 0, 1, 4);

    /**
     * The CMS Content Service is bound with an intent naming this action and this package, so the
     * intent is explicit enough for bindService on every API level.
     */
    public static final String SERVICE_ACTION = "com.amazon.kindle.cms.CMS_SERVICE_CONNECT";
    public static final String SERVICE_PACKAGE = "com.amazon.kindle.cms";

    /**
     * The private constructor keeps this holder of static values from being instantiated.
     */
    private Constants()
    {
    }
}
