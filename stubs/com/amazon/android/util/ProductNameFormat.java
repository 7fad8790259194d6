// Stand-in for the device's product-name formatter: each "$(pn)" in a string resource becomes the
// name the host set with setProductName; with none set the device is unknown: "[unknown-device]".
package com.amazon.android.util;

import android.content.res.Resources;

public final class ProductNameFormat {

    public enum Type {
        DEFAULT
    }

    private static final String UNKNOWN_DEVICE = "[unknown-device]";
    private static final String PRODUCT_NAME_TOKEN = "$(pn)";

    private static volatile String productName;

    private ProductNameFormat() {
    }

    /** Host side: the device's product name, or null for an unknown device. */
    public static void setProductName(String name) {
        productName = name;
    }

    public static String format(Resources res, int resId, Type type) {
        String name = productName;
        if (name == null) {
            return UNKNOWN_DEVICE;
        }
        return res.getString(resId).replace(PRODUCT_NAME_TOKEN, name);
    }
}
