/*
 * Builds the settings screen from the preferences XML and, when started with arguments, opens one
 * preference by finding its position in the screen's root adapter and handing that position to the
 * screen's item-click handler, the same path a tap on that row takes.
 */
package com.dalrelix.porta;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

/**
 * Shows the link settings, which are kept in the default shared preferences. Given the key of a
 * preference in "FOCUSABLE_EDIT_TEXT", it opens that preference as a tap would.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        if (getArguments() != null)
            openPreference(getArguments().getString("FOCUSABLE_EDIT_TEXT"));
    }

    private void openPreference(String key) {
        if (key == null)
            return;

        PreferenceScreen screen = getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        ListAdapter adapter = screen.getRootAdapter();

        // Items are compared by identity, and a key absent from the XML finds null, which matches
        // no item, so nothing opens.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) == preference)
                screen.onItemClick(null, null, position, 0);
        }
    }
}
