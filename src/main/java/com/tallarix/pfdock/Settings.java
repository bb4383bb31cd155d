/*
 * Shows the preference screen whose values PfDock reads from default shared preferences on each
 * resume.
 */
package com.tallarix.pfdock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
