/*
 * Shows three country checkboxes that act as a single choice. onCreate ticks the box for the
 * country AppUtils has stored. While the fragment is resumed, ticking a box saves that country and
 * unticks the other two. The change listener is registered in onResume and removed in onPause, so
 * changes outside that window, including the initial tick in onCreate, save nothing.
 */
package ixnevel.rezepte;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import smoothie.recipes.R;

import ixnevel.rezepte.i.AppUtils;

public class SettingsCountryFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_country);

        final String country = AppUtils.getCountry(getActivity().getApplicationContext());
        // If the stored country matches none of the three constants, no box is ticked; country
        // must be non-null for equals.
        if (country.equals(AppUtils.countryDe)) {
            setCountryChecked(R.string.settings_country_de_key, true);
        } else if (country.equals(AppUtils.countryAt)) {
            setCountryChecked(R.string.settings_country_at_key, true);
        } else if (country.equals(AppUtils.countryCh)) {
            setCountryChecked(R.string.settings_country_ch_key, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registering here rather than in onCreate keeps the initial setCountryChecked call in
        // onCreate from triggering a save.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String prefKey) {
        if (prefKey.equals(getString(R.string.settings_country_de_key))) {
            // Unticking fires this listener again with false, and returning here stops the loop.
            // It also means unticking the current box leaves the saved country unchanged and no
            // box ticked.
            if (!sharedPreferences.getBoolean(prefKey, false)) {
                return;
            }
            AppUtils.saveCountry(getActivity().getApplicationContext(), AppUtils.countryDe);

            // setChecked writes the preference, so each untick re-enters onSharedPreferenceChanged
            // and is ignored by the false check.
            setCountryChecked(R.string.settings_country_at_key, false);
            setCountryChecked(R.string.settings_country_ch_key, false);
        } else if (prefKey.equals(getString(R.string.settings_country_at_key))) {
            if (!sharedPreferences.getBoolean(prefKey, false)) {
                return;
            }
            AppUtils.saveCountry(getActivity().getApplicationContext(), AppUtils.countryAt);

            setCountryChecked(R.string.settings_country_de_key, false);
            setCountryChecked(R.string.settings_country_ch_key, false);
        } else if (prefKey.equals(getString(R.string.settings_country_ch_key))) {
            if (!sharedPreferences.getBoolean(prefKey, false)) {
                return;
            }
            AppUtils.saveCountry(getActivity().getApplicationContext(), AppUtils.countryCh);

            setCountryChecked(R.string.settings_country_de_key, false);
            setCountryChecked(R.string.settings_country_at_key, false);
        }
    }

    private void setCountryChecked(final int keyResId, boolean checked) {
        // Assumes the key names a CheckBoxPreference defined in R.xml.settings_country.
        final CheckBoxPreference preference = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(keyResId));
        preference.setChecked(checked);
    }
}
