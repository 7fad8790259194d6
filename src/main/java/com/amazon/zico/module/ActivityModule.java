/*
 * Supplies activity-level objects, all derived from the one AbstractActivity handed to the
 * constructor: that activity under three types, its LayoutInflater, and a PolicyManager built on
 * it. With addsTo ApplicationModule and complete = false, it extends a graph that already holds
 * the application bindings.
 */
package com.amazon.zico.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.activity.SettingsActivity;
import com.amazon.zico.fragment.SettingsFragment;
import com.amazon.zico.manager.PolicyManager;

import dagger.Provides;

import javax.inject.Singleton;

// This module provides objects within Activity context for an AbstractActivity deriving class

@dagger.Module(
        addsTo = ApplicationModule.class,
        library = true,
        complete = false,
        injects = {
                SettingsActivity.class,
                SettingsFragment.class
        }
)
public class ActivityModule {

    private final AbstractActivity activity;

    public ActivityModule(AbstractActivity activity) {
        this.activity = activity;
    }

    @Provides @Singleton
    AbstractActivity provideAbstractActivity() {
        return activity;
    }

    @Provides @Singleton
    Activity provideActivity() {
        return activity;
    }

    // Plain Context means the activity here; the application context lives under the
    // ForApplication qualifier.
    @Provides @Singleton
    Context provideContext() {
        return activity;
    }

    @Provides @Singleton
    LayoutInflater provideLayoutInflater() {
        return activity.getLayoutInflater();
    }

    @Provides @Singleton
    PolicyManager providePolicyManager() {
        return new PolicyManager(activity);
    }
}
