/*
 * Starts the feed server, opens the launcher screen and, when another screen is asked for, follows
 * the Intent its drawer item starts to build that screen. The server is stopped whatever happens.
 */
package com.galnovel.sports.betwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, left out of the test run by surefire's default includes:
 * mvn -q test -Dtest=AppLauncher [-Dscreen=main|history|settings] [-Dfeed=DIR]
 * Serves DIR (stubs/feed when not given) with FeedServer, opens the launcher screen, then the
 * asked one from its drawer, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The default folder is resolved against the working directory, so it is found when the
        // build runs from the module root.
        HttpServer server = AppHarness.startFeed(Paths.get(System.getProperty("feed", "stubs/feed")));
        try {
            Activity activity = AppHarness.open(MainActivity.class);
            String screen = System.getProperty("screen", "main");
            // Any value other than main or history opens settings, e.g. -Dscreen=foo.
            if (!screen.equals("main")) {
                NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
                navigationView.getMenu().performIdentifierAction(
                        screen.equals("history") ? R.id.nav_history : R.id.nav_settings, 0);
                // Robolectric records started Intents instead of launching them, so the screen is
                // built by hand from the recorded Intent and its load awaited.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                Class<? extends Activity> type = screen.equals("history") ? HistoryActivity.class : SettingsOptionsActivity.class;
                activity = Robolectric.buildActivity(type, intent).setup().get();
                AppHarness.awaitLoad();
            }
            for (String text : AppHarness.shownTexts(activity)) {
                // Newlines inside a row become " | ", so a cell holding 1 and GG on two lines
                // prints as 1 | GG.
                System.out.println(text.replace("\n", " | "));
            }
            // A showing alert, such as the one the list screens raise when the server does not
            // answer, is printed as [title] message.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing()) {
                System.out.println("[" + shadowOf(alert).getTitle() + "] " + shadowOf(alert).getMessage());
            }
        } finally {
            server.stop(0);
        }
    }
}
