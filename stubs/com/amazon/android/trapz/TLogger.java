// Stand-in for the device trace-point logger: trace ids are handed out per trace name, and a
// trace point goes to the Android log (the stand-in has no separate trace buffer).
package com.amazon.android.trapz;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TLogger {

    private final String name;
    private final Map<String, Integer> ids = new HashMap<>();
    private final List<String> traceNames = new ArrayList<>();
    private volatile boolean logEnabled;
    private volatile boolean trapzEnabled;

    TLogger(String name) {
        this.name = name;
    }

    public TLogger enableLog(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public TLogger enableTrapz(boolean enabled) {
        trapzEnabled = enabled;
        return this;
    }

    /**
     * @return the id of the trace name, the same on every call; ids start at 1
     */
    public synchronized int getTraceId(String traceName) {
        Integer id = ids.get(traceName);
        if (id == null) {
            traceNames.add(traceName);
            id = traceNames.size();
            ids.put(traceName, id);
        }
        return id;
    }

    /**
     * Logs the trace point when logging or tracing is enabled.
     */
    public void l(int traceId) {
        if (logEnabled || trapzEnabled) {
            Log.i(name, "trace " + traceId + " " + traceName(traceId));
        }
    }

    private synchronized String traceName(int traceId) {
        return (traceId >= 1 && traceId <= traceNames.size()) ? traceNames.get(traceId - 1) : "?";
    }
}
