/*
 * Keeps Robolectric's usual instrumentation setup but leaves the org.apache.http package out of
 * it, so those classes load from the httpclient jar on the test classpath instead of the
 * android-all copies.
 */
package com.amazon.zico.host;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Loads org.apache.http from httpclient 4.5, which the app ships, not the few older classes of that
 * package that android-all carries.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

    @Inject
    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The parent's configuration runs first, and the package exclusion is added on top of it.
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
