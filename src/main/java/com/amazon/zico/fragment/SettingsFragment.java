/*
 * Shows the app's settings screen from XML preference resources and wires two entries to account
 * and upload state. onCreate injects the fields through the host activity and loads the preference
 * XML into a fixed shared-preferences file. It then configures the auto-upload switch and the
 * device email summary. The summary is filled in asynchronously from the customer attribute store,
 * and the switch is locked off whenever the cloud drive manager reports that new-file upload is
 * unsupported.
 */
package com.amazon.zico.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.lib.R;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.UploadUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

public class SettingsFragment extends PreferenceFragment {

    private static final Logger LOG = LogUtil.getLogger(SettingsFragment.class);

    @Inject
    AbstractApplication application;

    @Inject
    CloudDriveManager cloudDriveManager;

    @Inject
    SettingsManager settingsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.info("onCreate: savedInstanceState={}", savedInstanceState);

        // The host activity must be an AbstractActivity or the cast throws. Injecting before
        // loadPreferences matters because that method reads the injected application.
        AbstractActivity activity = (AbstractActivity) getActivity();
        activity.inject(this);

        loadPreferences();
        // These run after loadPreferences because they look up "autoupload_enabled" and
        // "device_email_address", which exist only once the XML has been added.
        setupAutoUploadPreference();
        setupDeviceEmailAddress(activity);
    }

    private void loadPreferences() {
        // Set before any XML is added so that preference values are read from and written to this
        // named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("com.amazon.zico");
        addPreferencesFromResource(R.xml.preferences);
        if (application.isDebugBuild()) {
            addPreferencesFromResource(R.xml.debug_preferences);
        }
    }

    private void setupDeviceEmailAddress(final Context context) {
        final CustomerAttributeStore caStore = CustomerAttributeStore.getInstance(context);
        final String account = new MAPAccountManager(context).getAccount();
        if (account == null) {
            LOG.info("Account not registered...");
            // With no registered account the summary is cleared rather than left as loaded from
            // the XML.
            findPreference("device_email_address").setSummary(null);
        } else {
            caStore.getAttribute(account, "com.amazon.dcp.sso.property.deviceemail", new Callback() {
                @Override
                public void onSuccess(final Bundle result) {
                    LOG.trace("Getting device email: onSuccess, result=" + result);
                    // The address comes back under value_key; on error the summary is left
                    // unchanged.
                    final String deviceEmailAddress = result.getString("value_key");
                    findPreference("device_email_address").setSummary(deviceEmailAddress);
                }
                @Override
                public void onError(final Bundle result) {
                    LOG.error("Getting device email: onError method is called");
                }
            });
        }
    }

    private void setupAutoUploadPreference() {
        final Preference preference = findPreference("autoupload_enabled");
        // Read once here, so the listener below keeps this answer for the life of the fragment.
        final boolean autoUploadSupported = cloudDriveManager.supportsNewFileUpload();
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newMode = (Boolean) newValue;
                boolean result = true;
                // Returning false rejects the change. When upload is unsupported, switching on
                // leaves the stored value off and UploadUtil is not told, while switching off is
                // always accepted and forwarded. For example, unsupported with newValue true
                // returns false, and newValue false calls onAutoUploadModeChange(false) and
                // returns true.
                if (!autoUploadSupported && newMode) {
                    result = false;
                } else {
                    UploadUtil.onAutoUploadModeChange(newMode);
                }
                return result;
            }
        });
        if (!autoUploadSupported) {
            preference.setEnabled(false);
            preference.setDefaultValue(false);
            preference.setShouldDisableView(true);
            // Also forces the saved setting off, in addition to greying out the view and
            // defaulting it to false.
            settingsManager.setAutoUploadEnabled(false);
        }
    }
}
