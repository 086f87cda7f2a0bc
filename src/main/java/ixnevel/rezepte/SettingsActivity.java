/*
 * Hosts the settings screen. It sets up a toolbar whose up arrow finishes the activity, then
 * places SettingsCountryFragment in the container through the platform fragment manager.
 */
package ixnevel.rezepte;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import smoothie.recipes.R;

/**
 * Settings screen hosting the country preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_activity_title);

        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment itself, and replacing it again would discard the restored state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsCountryFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes the activity, returning to whichever screen opened settings.
        finish();
        return true;
    }
}
