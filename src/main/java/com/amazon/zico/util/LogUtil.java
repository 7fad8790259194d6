package com.amazon.zico.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.AndroidLoggerFactory;

public final class LogUtil {
    private LogUtil() {
	}

	public static void configureLogging(boolean isDebug) {
		// Only raises verbosity for debug. Otherwise the factory's default level stays in place.
		if (isDebug) {
			AndroidLoggerFactory.setLevel(android.util.Log.VERBOSE);
		}
	}

	public static Logger getLogger(Class clazz) {
		return LoggerFactory.getLogger(clazz);
	}
}
