/*
 * Drives the drawer, the first start and the settings screen through Robolectric against an empty
 * feed served afresh for each test in UTC. Checks read what the app leaves behind: captured log
 * lines for the tracker, banner and messaging subscriptions, the Intents the drawer starts, the
 * shared preferences file and the texts on screen. Log counts accumulate across screens opened
 * within one test, so each expected count includes earlier screens.
 */
package com.galnovel.sports.betwinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, the first start and the settings screen, over an empty feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startFeed() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        server = AppHarness.startFeed(AppHarness.writeFeed(folder.getRoot().toPath(),
                Collections.<String>emptyList(), Collections.<String>emptyList()));
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    private static SharedPreferences preferences() {
        // The preferences file holding the notification setting, under notificationsSwitchString
        // as "1" or "0".
        return RuntimeEnvironment.getApplication().getSharedPreferences("My_PREFERENCE", Context.MODE_PRIVATE);
    }

    @Test
    public void eachScreenChecksItsDrawerItemAndSendsItsScreenHitAndBanner() throws Exception {
        Class<?>[] screens = {MainActivity.class, HistoryActivity.class, SettingsOptionsActivity.class};
        // Drawer indexes of each screen's item; index 2 is Share, which has no screen.
        int[] items = {0, 1, 3};
        String[] names = {"Perfect Bet - Android", "History - Android", "Settings - Android"};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = AppHarness.open(screens[i].asSubclass(Activity.class));
            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
            assertTrue(names[i], navigationView.getMenu().getItem(items[i]).isChecked());
            // Each opened screen is expected to log two screen hits under its own name.
            assertEquals(names[i], 2, AppHarness.logged("Tracker", "screenview hit for UA-00000000-1: " + names[i]));
            // AdView logs pile up, so after the i-th screen there are i + 1, one banner per
            // screen.
            assertEquals(names[i], i + 1, ShadowLog.getLogsForTag("AdView").size());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheShareChooser() throws Exception {
        Activity activity = AppHarness.open(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        // null marks the Share item at index 2, which starts a chooser instead of a screen.
        Class<?>[] opened = {MainActivity.class, HistoryActivity.class, null, SettingsOptionsActivity.class};
        for (int i = 0; i < opened.length; i++) {
            // The drawer is opened without animation before each pick, and the looper then idles a
            // second so its close can run.
            drawer.openDrawer(GravityCompat.START, false);
            navigationView.getMenu().performIdentifierAction(navigationView.getMenu().getItem(i).getItemId(), 0);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            assertFalse(drawer.isDrawerVisible(GravityCompat.START));

            // Started Intents are recorded, not launched, so the next pick is made from the same
            // screen.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (opened[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                // app_name here is Tips, followed by the store link for the package.
                assertEquals("Tips https://play.google.com/store/apps/details?id=com.galnovel.sports.betwinner",
                        share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(opened[i].getName(), intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void firstStartSubscribesOnceAndStoresTheSwitch() throws Exception {
        AppHarness.open(MainActivity.class);
        // A first start subscribes to the Predictions topic, stores the switch as "1" and logs the
        // token line once.
        assertEquals(1, AppHarness.logged("FirebaseMessaging", "subscribe Predictions"));
        assertEquals("1", preferences().getString("notificationsSwitchString", null));
        assertEquals(1, AppHarness.logged("MainActivity", "Access Token:  received"));

        AppHarness.open(MainActivity.class);
        // Logs are not cleared between the opens, so a count still at 1 shows the second start did
        // not subscribe again.
        assertEquals(1, AppHarness.logged("FirebaseMessaging", "subscribe Predictions"));
    }

    @Test
    public void settingsShowAndSaveTheNotificationsSwitch() {
        // With nothing stored yet, saving still confirms with the Settings saved text.
        Activity fresh = Robolectric.buildActivity(SettingsOptionsActivity.class).setup().get();
        fresh.findViewById(R.id.SaveSettingsBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppHarness.shownTexts(fresh).contains("Settings saved"));

        // commit() writes at once, so the next screen built reads the stored value during its
        // setup.
        preferences().edit().putString("notificationsSwitchString", "0").commit();
        Activity off = Robolectric.buildActivity(SettingsOptionsActivity.class).setup().get();
        assertFalse(((Switch) off.findViewById(R.id.notificationsSwitch)).isChecked());

        preferences().edit().putString("notificationsSwitchString", "1").commit();
        Activity activity = Robolectric.buildActivity(SettingsOptionsActivity.class).setup().get();
        Switch notifications = (Switch) activity.findViewById(R.id.notificationsSwitch);
        Button save = (Button) activity.findViewById(R.id.SaveSettingsBtn);
        assertTrue(notifications.isChecked());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The settings screen hides the lists' refresh item.
        assertFalse(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());

        // Saving with the switch off unsubscribes and stores "0".
        notifications.setChecked(false);
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppHarness.logged("FirebaseMessaging", "unsubscribe Predictions"));
        assertEquals("0", preferences().getString("notificationsSwitchString", null));
        assertTrue(AppHarness.shownTexts(activity).contains("Settings saved"));

        notifications.setChecked(true);
        save.performClick();
        // Only one subscribe line is logged over the whole test, and the stored value is back to
        // "1".
        assertEquals(1, AppHarness.logged("FirebaseMessaging", "subscribe Predictions"));
        assertEquals("1", preferences().getString("notificationsSwitchString", null));
    }
}
