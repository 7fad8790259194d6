package com.amazon.zico.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the app's own SharedPreferences ("com.amazon.zico.app"), apart from the user
 * preferences ("com.amazon.zico").
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppPreferences {
}
