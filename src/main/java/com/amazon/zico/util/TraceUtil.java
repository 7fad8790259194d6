/*
 * Declares a tracing contract in which every beginSection call is closed by a later endSection
 * call.
 */
package com.amazon.zico.util;

public interface TraceUtil
{
    /*---------------------------------------------------------------------------------
     * public methods
     *---------------------------------------------------------------------------------*/

    public void beginSection(final String sectionName);
    public void endSection();
}
