/*
 * Loads a list of Properties into the Configuration table in list order; an empty list leaves
 * every key unset.
 */
package com.amazon.clouddrive.device.config;

import java.util.List;
import java.util.Properties;

/**
 * Configuration read from property sets; for a key in more than one set, the first set wins.
 */
public class PropertyConfiguration extends Configuration {

    public PropertyConfiguration(List<Properties> properties) {
        for (Properties set : properties) {
            addDefaults(set);
        }
    }
}
