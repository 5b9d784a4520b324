/*
 * Gives its screens the toolbar's options menu and routes navigation-drawer picks. Each drawer
 * item starts its screen as a new activity through an Intent, even when that is the screen already
 * shown, or hands a plain-text share to the system chooser. Whatever was picked, the drawer is
 * then closed.
 */
package com.galnovel.sports.betwinner;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galnovel.sports.betwinner.pojos.Config;

/**
 * Common base of the three screens: the options menu and the navigation drawer's items.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected Config configuration;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Opens the screen of the picked drawer item, or the share chooser, then closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_predictions) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                    + " https://play.google.com/store/apps/details?id=" + getPackageName());
            // The chooser lets the user pick the app to share with, and its title is the share
            // item's own string.
            startActivity(Intent.createChooser(share, getString(R.string.nav_share)));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsOptionsActivity.class));
        }

        // Runs for every id, including ones no branch matches, so the drawer closes after any
        // pick; returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
