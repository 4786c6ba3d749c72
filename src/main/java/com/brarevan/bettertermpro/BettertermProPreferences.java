/*
 * Shows one preference screen built from two XML resources, added in this order.
 */
package com.brarevan.bettertermpro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class BettertermProPreferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.bettertermpro_preferences);
        addPreferencesFromResource(R.xml.preferences);
    }
}
