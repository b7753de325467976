/*
 * Shows the settings defined in the preference XML resource, where the btheme and screenon values
 * that PinDualActivity and RectActivity read are edited.
 */
package ru.rallenex.diodes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Класс производит визуализацию настроек.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
    }
}
