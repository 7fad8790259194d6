package com.amazon.clouddrive.config;

import android.content.Context;

import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.config.PropertyConfiguration;
import com.amazon.zico.legacy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Configuration backed by the application's raw configuration properties resource.
 *<p>
 * Call initialize() to load the file.
 * </p>
 */
public final class AndroidAppConfiguration extends Configuration {

    /**
     * Loads the Library properties file and uses it to initialize the singleton
     * @param context The Application context from which to load the R.raw.configuration
     *                file.
     */
    synchronized public static void initialize(Context context) {
        // Only the first call loads the resource. Later calls keep the existing instance and
        // ignore their context. The class lock keeps two threads from both loading.
        if (sInstance == null) {
            Properties defaultProps = new Properties();
            try {
                defaultProps.load(context.getResources().openRawResource(
                                        R.raw.configuration));
            } catch (IOException e) {
                // sInstance stays null here, so a later initialize() call tries the load again.
                throw new RuntimeException("Failed to load configuration file!", e);
            }

            List<Properties> properties = new ArrayList<Properties>();
            properties.add(defaultProps);
            sInstance = new PropertyConfiguration(properties);
        }
    }
}
