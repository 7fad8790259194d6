package com.amazon.zico.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtil {
    private LogUtil() {
	}

	public static void configureLogging(boolean isDebug) {
		// slf4j-android has no level to set: it logs what android.util.Log.isLoggable allows per tag.
	}

	public static Logger getLogger(Class clazz) {
		return LoggerFactory.getLogger(clazz);
	}
}
