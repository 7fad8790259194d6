package com.amazon.zico;

/**
 * Auto-generated file, used to get build-time options used to build this package.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

}
