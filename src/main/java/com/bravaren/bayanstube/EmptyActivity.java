/*
 * Activity that places one fragment into its layout, chosen from the launching intent's extra, and
 * shows an up button in the action bar.
 */
package com.bravaren.bayanstube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.bravaren.bayanstube.fragments.AboutUs;
import com.bravaren.bayanstube.fragments.SettingsFragment;

/**
 * Hosts the settings or about-us fragment, chosen by the "type" extra.
 */
public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // AboutUs is the default, so any type other than the two matched keeps it, without a title
        // set. Matching ignores case, so "SETTINGS" also selects settings.
        Fragment fragToIntegrate = new AboutUs();
        if(getIntent().getStringExtra("type").equalsIgnoreCase("settings")) {
            fragToIntegrate = new SettingsFragment();
            setTitle("Settings");
        } else if(getIntent().getStringExtra("type").equalsIgnoreCase("aboutus")) {
            fragToIntegrate = new AboutUs();
            setTitle("About Us");
        }

        // The fragment goes into frameLayout under the tag "fragmentTag" and stays off the back
        // stack, so pressing back leaves the activity rather than removing the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, fragToIntegrate, "fragmentTag")
                .disallowAddToBackStack()
                .commit();

    }
}
