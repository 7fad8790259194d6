/*
 * Holds permission name strings as constants, nested in a class named permission so code refers to
 * them as Manifest.permission.NAME; there is no state or behaviour.
 */
package com.amazon.zico;

/**
 * Constants from the <code>AndroidManifest.xml</code> file.
 */
public final class Manifest {

    public static final class permission {

        public static final String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";

        public static final String CMS_CALLBACK_ACCESS = "com.amazon.kindle.cms.CMS_CALLBACK_ACCESS";

        public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";

        /**
         * Unlike the upper-case fields above, these names take only the last segment of their
         * string.
         */
        public static final String changed = "com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";

        public static final String ftue = "com.amazon.kindle.tablet.permission.ftue";
    }
}
