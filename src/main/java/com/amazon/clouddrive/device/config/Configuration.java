/*
 * Keeps every setting in one Properties table that subclasses load through addDefaults; getString
 * resolves a key against the current mode, and the typed getters parse its result. getInstance
 * just returns sInstance, which stays null until something assigns it. The customer id is held
 * outside the table, in a volatile field.
 */
package com.amazon.clouddrive.device.config;

import java.util.Properties;

/**
 * Settings of the Cloud Drive client, one instance per process.
 * <p>
 * A key is looked up first with the mode appended ("ADriveService.endPoint" finds
 * "ADriveService.endPoint.prod" when the mode is "prod"), then as given.
 * </p>
 */
public abstract class Configuration {

    protected static Configuration sInstance;

    private final Properties values = new Properties();
    private volatile String customerId;

    public static Configuration getInstance() {
        return sInstance;
    }

    /**
     * Adds values below those already held: a key that is present keeps its value.
     */
    protected void addDefaults(Properties defaults) {
        for (String key : defaults.stringPropertyNames()) {
            // Checking first keeps values already loaded; a plain putAll would let later sets win.
            if (!values.containsKey(key)) {
                values.setProperty(key, defaults.getProperty(key));
            }
        }
    }

    public String getMode() {
        // The mode is read without a suffix, so changing "mode" through setString changes how
        // every later key resolves.
        return values.getProperty("mode");
    }

    public String getString(String key) {
        String mode = getMode();
        if (mode != null) {
            String value = values.getProperty(key + "." + mode);
            if (value != null) {
                return value;
            }
        }
        return values.getProperty(key);
    }

    /**
     * Stores the value under exactly this key; a null value removes the key.
     */
    public void setString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Only "true", in any case, gives true; other present text such as "yes" gives false, not
        // the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getInteger(String key, int defaultValue) {
        String value = getString(key);
        // Text that is not a decimal int throws NumberFormatException rather than giving the
        // default.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
