/*
 * Settings screen whose only work is to inflate its layout. The preference fragment inside that
 * layout supplies the settings themselves and takes its dependencies from this activity.
 */
package com.amazon.zico.activity;

import android.os.Bundle;

import com.amazon.zico.lib.R;

/**
 * Settings screen. activity_settings includes activity_settings_content, whose fragment
 * preference_fragment is the {@link com.amazon.zico.fragment.SettingsFragment}; it injects itself
 * from this activity's graph, so the layout is set only after super.onCreate.
 */
public class SettingsActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
