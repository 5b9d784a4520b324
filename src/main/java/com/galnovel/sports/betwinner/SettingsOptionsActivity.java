/*
 * Shows the settings screen. It sets up the toolbar and navigation drawer, reports a screen view
 * to analytics and loads a banner ad. It also binds one notifications switch to a string flag kept
 * in the "My_PREFERENCE" shared preferences. loadSettings copies the stored flag into the switch
 * when the screen is built. The save button runs saveSettings, which compares the switch with that
 * flag and changes the flag and the "Predictions" topic subscription only when the two differ.
 */
package com.galnovel.sports.betwinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.galnovel.sports.betwinner.pojos.Config;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsOptionsActivity extends BaseActivity {

    /**
     * Analytics tracker taken from the application object in onCreate; sendScreenImageName uses
     * it, so it must be set before the first screen hit is sent.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.setDrawerListener(toggle);
        // The toggle listens to the drawer so the toolbar icon follows it; syncState then aligns
        // the icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        // Highlight this screen's entry in the navigation drawer
        navigationView.getMenu().getItem(3).setChecked(true);

        // The cast only succeeds when the app's application class is AnalyticsApplication;
        // otherwise onCreate throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();

        mTracker = application.getDefaultTracker();
        sendScreenImageName();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // Runs after setContentView so the switch exists, and before the save button is wired, so
        // the switch shows the stored state before the user can save.
        loadSettings();

        Button btnSettings = (Button) findViewById(R.id.SaveSettingsBtn);

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, then confirms with a snackbar; the message appears even when
                // nothing changed.
                saveSettings();

                Snackbar snack = Snackbar.make(findViewById(android.R.id.content), getString(R.string.settings_saved), Snackbar.LENGTH_LONG)
                        .setAction("Action", null);

                snack.show();
            }
        });
    }

    public void loadSettings() {
        // Uses the same file and key as saveSettings, so renaming either one in only one place
        // breaks the round trip.
        SharedPreferences sharedPref = getSharedPreferences("My_PREFERENCE", Context.MODE_PRIVATE);

        String notificationsSwitchVa = sharedPref.getString("notificationsSwitchString", null);

        Switch notificationsSwitch = (Switch) findViewById(R.id.notificationsSwitch);

        // Defaults to on, so a missing key or any value other than "0" leaves the switch checked;
        // a fresh install therefore shows notifications enabled.
        Boolean notificationsSwitchValue = true;

        if (notificationsSwitchVa != null) {
            if (notificationsSwitchVa.equals("1")) {
                notificationsSwitchValue = true;
            } else if (notificationsSwitchVa.equals("0")) {
                notificationsSwitchValue = false;
            }
        }

        notificationsSwitch.setChecked(notificationsSwitchValue);

        int spinnerValue = sharedPref.getInt("oddTypeSpinner", -1);
    }

    public void saveSettings() {
        configuration = new Config();

        if (configuration.getLanguageForNotifications() != null) {
            configuration.getLanguageForNotifications();
        }

        SharedPreferences sharedPref = getSharedPreferences("My_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // A missing key counts as "1", matching loadSettings' default of on. The first save with
        // the switch left on does nothing, and switching it off unsubscribes.
        String notificationsSwitchValue = sharedPref.getString("notificationsSwitchString", "1");
        Switch notificationsSwitch = (Switch) findViewById(R.id.notificationsSwitch);

        boolean notificationsSwitchVal = notificationsSwitch.isChecked();

        // Acts only on a change. If the switch is on and "0" is stored, it subscribes and writes
        // "1". If the switch is off and "1" is stored, it unsubscribes and writes "0". Matching
        // states leave both alone, and a stored value other than "0" or "1" matches no branch.
        if (notificationsSwitchVal && notificationsSwitchValue.equals("0")) {
            editor.putString("notificationsSwitchString", "1");
            FirebaseMessaging.getInstance().subscribeToTopic("Predictions");
        } else if (notificationsSwitchVal && notificationsSwitchValue.equals("1")) {
            //na min kani tpt
        } else if (notificationsSwitchVal == false && notificationsSwitchValue.equals("1")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Predictions");
            editor.putString("notificationsSwitchString", "0");
        } else if (notificationsSwitchVal == false && notificationsSwitchValue.equals("0")) {
            //simfona na min kani tpt
        }

        // commit writes synchronously on the calling thread; when no put was made, nothing new is
        // stored.
        editor.commit();
    }

    private void sendScreenImageName() {
        // Called from onCreate and from onResume, so each return to this screen is recorded under
        // this name.
        mTracker.setScreenName("Settings - Android");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the refresh action on this screen, then lets the superclass prepare the rest;
        // returning true keeps the menu displayed.
        MenuItem s = menu.findItem(R.id.action_refresh);
        s.setVisible(false);
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenImageName();
    }
}
