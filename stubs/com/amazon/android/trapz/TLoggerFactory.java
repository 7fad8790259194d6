// Stand-in for the device trace-point logger factory: one logger per name.
package com.amazon.android.trapz;

import java.util.HashMap;
import java.util.Map;

public final class TLoggerFactory {

    private static final Map<String, TLogger> LOGGERS = new HashMap<>();

    private TLoggerFactory() {
    }

    public static synchronized TLogger getLogger(String name) {
        TLogger logger = LOGGERS.get(name);
        if (logger == null) {
            logger = new TLogger(name);
            LOGGERS.put(name, logger);
        }
        return logger;
    }
}
