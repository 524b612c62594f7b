package com.huawei.omacp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences that Receiver and ProvMsgProcessActivity read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
