/*
 * Strips a leading "CLDDRV/" from a CMS item key, so "CLDDRV/abc" becomes "abc"; other keys pass
 * through unchanged.
 */
package com.amazon.zico.util;

/**
 * Utility methods for ZF<->CMS conversions.
 */
public final class ConversionUtil {
	private ConversionUtil() {}

    public static String cmsItemKeyToObjectId(String objectId) {
    	if (objectId.startsWith("CLDDRV/")) {
    		return objectId.substring("CLDDRV/".length());
    	}
    	return objectId;
	}
}
