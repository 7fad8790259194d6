/*
 * A named HashMap of strings; like any HashMap it accepts null keys and values.
 */
package com.amazon.clouddrive.device.client;

import java.util.HashMap;

/**
 * Metadata of an object: attribute name to value.
 */
public class MetadataMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
