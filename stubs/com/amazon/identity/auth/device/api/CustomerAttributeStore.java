// Stand-in for the device sign-in service's customer attribute store. Attributes are answered from
// what the host set with setAttribute, under the bundle key "value_key".
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class CustomerAttributeStore {

    /** Bundle key of an attribute's value. */
    public static final String KEY_VALUE = "value_key";

    /** Bundle key of the message given to Callback.onError. */
    public static final String KEY_ERROR_MESSAGE = "error_message";

    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    /** account -> (attribute key -> value) */
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();

    private CustomerAttributeStore() {
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return INSTANCE;
    }

    public void getAttribute(String account, String key, Callback callback) {
        getAttribute(account, key, callback, null, null);
    }

    /**
     * Answers on the calling thread: onSuccess with the attribute's bundle (no "value_key" entry
     * when the host set no value), or onError when the account is not registered.
     */
    public void getAttribute(String account, String key, Callback callback, Bundle options,
            EnumSet<?> getOptions) {
        if (!MAPAccountManager.hasAccount(account)) {
            Bundle error = new Bundle();
            error.putString(KEY_ERROR_MESSAGE, "No registered account: " + account);
            callback.onError(error);
            return;
        }
        callback.onSuccess(valueBundle(account, key));
    }

    /**
     * @return the attribute's bundle, or null when the account is not registered
     */
    public Bundle peekAttribute(String account, String key) {
        if (!MAPAccountManager.hasAccount(account)) {
            return null;
        }
        return valueBundle(account, key);
    }

    /**
     * The stand-in keeps no attribute defaults, so this is the value the host set, or null.
     */
    public static String getValueOrAttributeDefault(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_VALUE);
    }

    /**
     * Host side: sets (or, with a null value, clears) an attribute of an account, e.g. the device
     * e-mail under "com.amazon.dcp.sso.property.deviceemail" or the marketplace under "PFM".
     */
    public static void setAttribute(String account, String key, String value) {
        synchronized (ATTRIBUTES) {
            Map<String, String> attributes = ATTRIBUTES.get(account);
            if (attributes == null) {
                attributes = new HashMap<>();
                ATTRIBUTES.put(account, attributes);
            }
            if (value == null) {
                attributes.remove(key);
            } else {
                attributes.put(key, value);
            }
        }
    }

    static void removeAttributes(String account) {
        synchronized (ATTRIBUTES) {
            ATTRIBUTES.remove(account);
        }
    }

    private static Bundle valueBundle(String account, String key) {
        Bundle bundle = new Bundle();
        synchronized (ATTRIBUTES) {
            Map<String, String> attributes = ATTRIBUTES.get(account);
            String value = (attributes == null) ? null : attributes.get(key);
            if (value != null) {
                bundle.putString(KEY_VALUE, value);
            }
        }
        return bundle;
    }
}
