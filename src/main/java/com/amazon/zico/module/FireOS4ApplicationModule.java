/*
 * Declares the FireOS4 root module, which layers on LegacyApplicationModule and binds the
 * TraceUtil interface to StandardTraceUtil, returning the implementation unchanged.
 */
package com.amazon.zico.module;

import com.amazon.zico.app.ZicoApplication;
import com.amazon.zico.util.StandardTraceUtil;
import com.amazon.zico.util.TraceUtil;

import dagger.Module;
import dagger.Provides;

@Module(injects = {ZicoApplication.class}, complete = true, library = false, includes = LegacyApplicationModule.class)
public class FireOS4ApplicationModule {
    @Provides
    TraceUtil provideTraceUtil(StandardTraceUtil impl) {
        return impl;
    }
}
