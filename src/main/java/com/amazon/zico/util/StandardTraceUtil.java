/*
 * Implements TraceUtil by forwarding to android.os.Trace, where each beginSection must be closed
 * by endSection on the same thread.
 */
package com.amazon.zico.util;

import android.os.Trace;

import javax.inject.Inject;

public class StandardTraceUtil implements TraceUtil {

    @Inject
    public StandardTraceUtil() {
    }

    @Override
    public void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    @Override
    public void endSection() {
        Trace.endSection();
    }
}
