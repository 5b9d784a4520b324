/*
 * Checks the list screens end to end. Each test writes feed XML to a temporary folder, serves it
 * through AppHarness, opens a screen and compares the texts it shows, in order, with the expected
 * rows. The default zone is UTC for every test, so kick-offs written in UTC show unchanged and
 * TODAY lines up with the app's day labels. Refresh is driven through the toolbar's menu items,
 * and any server started is stopped after the test.
 */
package com.galnovel.sports.betwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galnovel.sports.betwinner.tools.DataHolder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.galnovel.sports.betwinner.AppHarness.open;
import static com.galnovel.sports.betwinner.AppHarness.pastTip;
import static com.galnovel.sports.betwinner.AppHarness.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Predictions and History lists from the feed server, refresh, the alerts, the loading
 * dialog and the interstitial's parity.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Compared by equality with each captured InterstitialAd log line, so the text must match in
     * full.
     */
    private static final String AD_SHOWN = "interstitial shown: ca-app-pub-3940256099942544/1033173712";
    /**
     * Midnight today in UTC; with the UTC default zone, TODAY.plusDays(1) falls on the day the app
     * labels Tomorrow.
     */
    private static final LocalDateTime TODAY = LocalDate.now(ZoneOffset.UTC).atStartOfDay();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void useUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
    }

    @After
    public void stopFeed() {
        // The recreate test never calls serve, so server can be null here.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(List<String> tips, List<String> pastTips) throws Exception {
        // Kept in the field so stopFeed can stop it.
        server = AppHarness.startFeed(AppHarness.writeFeed(folder.getRoot().toPath(), tips, pastTips));
    }

    /**
     * Picks the toolbar's refresh item as a user does, and returns it.
     */
    private static MenuItem refresh(Activity activity, int itemId) {
        // Calling onOptionsItemSelected with the real toolbar item runs the same handler a tap
        // would, and returning the item lets the caller check its action view.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        activity.onOptionsItemSelected(item);
        return item;
    }

    @Test
    public void predictionsListGroupsRowsByDateAndLeague() throws Exception {
        // A near date gets a word (Tomorrow), a far one the weekday plus dd-MM-yyyy. Each row
        // shows the time, teamA, the non-empty predictions joined by a newline, then teamB: spot 1
        // with no over and GG gives 1 and GG on two lines, and the longer away name shows cut
        // short.
        serve(Arrays.asList(
                tip("Premier League", TODAY.plusDays(1).withHour(18).withMinute(30), "Manchester United FC",
                        "Wolverhampton Wanderers", "1", "", "GG"),
                tip("Serie A", LocalDateTime.of(2030, 6, 15, 17, 0), "Juventus", "Napoli", "", "Under 2.5", "GG")),
                Collections.<String>emptyList());
        Activity activity = open(MainActivity.class);
        assertEquals(Arrays.asList("Tomorrow", "Premier League", "18:30", "Manchester United FC", "1\nGG",
                "Wolverhampton Wande", "Saturday 15-06-2030", "Serie A", "17:00", "Juventus", "Under 2.5\nGG", "Napoli"),
                AppHarness.shownTexts(activity));
    }

    @Test
    public void predictionsHeadersNameNearDaysAndStartedMatchesShowNoTime() throws Exception {
        // Kick-offs yesterday at 12:00 and today at 00:00 are already past and show no time, while
        // tomorrow's 12:00 does; with no over or goal prediction only the spot shows.
        serve(Arrays.asList(
                tip("Cup", TODAY.minusDays(1).withHour(12), "A", "B", "1", "", ""),
                tip("Cup", TODAY, "C", "D", "2", "", ""),
                tip("Cup", TODAY.plusDays(1).withHour(12), "E", "F", "X", "", "")),
                Collections.<String>emptyList());
        Activity activity = open(MainActivity.class);
        assertEquals(Arrays.asList("Yesterday", "Cup", "A", "1", "B", "Today", "C", "2", "D",
                "Tomorrow", "12:00", "E", "X", "F"), AppHarness.shownTexts(activity));
    }

    @Test
    public void historyListSplitsScoresAndMarksTheFirstPrediction() throws Exception {
        // Scores split on the dash with or without spaces (2-0 and 1 - 1), and each half follows
        // its team. Only the first non-empty prediction shows, judged against the score: 1 on 2-0
        // is Success, Over 2.5 on 1-1, two goals, is Fail.
        serve(Collections.<String>emptyList(), Arrays.asList(
                pastTip("Premier League", LocalDateTime.of(2026, 12, 12, 15, 0), "Liverpool", "Everton", "2-0",
                        "1", "1.45", "", ""),
                pastTip("Premier League", LocalDateTime.of(2026, 12, 12, 17, 30), "Tottenham", "Newcastle", "1 - 1",
                        "", "", "Over 2.5", "")));
        Activity activity = open(HistoryActivity.class);
        assertEquals(Arrays.asList("Saturday 12-12-2026", "Premier League",
                "Liverpool", "2", "1", "Everton", "0", "Success",
                "Tottenham", "1", "Over 2.5", "Newcastle", "1", "Fail"), AppHarness.shownTexts(activity));
    }

    @Test
    public void refreshSpinsReloadsAndClearsItsIcon() throws Exception {
        serve(Collections.singletonList(tip("Cup", TODAY.plusDays(1), "A", "B", "1", "", "")),
                Collections.singletonList(pastTip("Cup", TODAY.minusDays(1), "A", "B", "1-0", "1", "1.5", "", "")));
        Class<?>[] screens = {MainActivity.class, HistoryActivity.class};
        int[] items = {R.id.action_refresh, R.id.action_refresh_2};
        // Screens and refresh items pair by index: MainActivity with action_refresh,
        // HistoryActivity with action_refresh_2.
        for (int i = 0; i < screens.length; i++) {
            Activity activity = open(screens[i].asSubclass(Activity.class));
            // Rewriting the feed after the first load means team C can only appear through the
            // refresh.
            AppHarness.writeFeed(folder.getRoot().toPath(),
                    Collections.singletonList(tip("Cup", TODAY.plusDays(1), "C", "D", "1", "", "")),
                    Collections.singletonList(pastTip("Cup", TODAY.minusDays(1), "C", "D", "1-0", "1", "1.5", "", "")));

            MenuItem item = refresh(activity, items[i]);
            ImageView spinner = (ImageView) item.getActionView();
            // While the reload runs, the item carries an ImageView with a running animation; once
            // awaitLoad returns, that view is removed and its animation cleared.
            assertNotNull(spinner.getAnimation());
            AppHarness.awaitLoad();
            assertNull(item.getActionView());
            assertNull(spinner.getAnimation());
            assertTrue(AppHarness.shownTexts(activity).contains("C"));
        }
    }

    @Test
    public void listScreensAlertWithoutNetworkAndWithoutServer() throws Exception {
        Class<?>[] screens = {MainActivity.class, HistoryActivity.class};
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        serve(Collections.<String>emptyList(), Collections.<String>emptyList());
        // Stopping the server right after it bound leaves nothing listening on the proxy port, so
        // each load fails and the screen raises the No response alert.
        server.stop(0);
        for (Class<?> screen : screens) {
            open(screen.asSubclass(Activity.class));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals("No response from server", shadowOf(alert).getTitle());
        }
        // With no active network the screens show the network alert instead, and a refresh puts no
        // spinner on its item.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int[] items = {R.id.action_refresh, R.id.action_refresh_2};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = open(screens[i].asSubclass(Activity.class));
            assertEquals("No network connection available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertNull(refresh(activity, items[i]).getActionView());
        }
    }

    @Test
    public void recreatingAListScreenWhileItLoadsClosesItsLoadingDialog() throws Exception {
        // A feed that takes the request and never answers, so the load still runs at the recreate.
        try (ServerSocket silentFeed = new ServerSocket(0)) {
            AppHarness.routeFeedTo(silentFeed.getLocalPort());
            for (Class<?> screen : new Class<?>[]{MainActivity.class, HistoryActivity.class}) {
                // setup() starts the load, which waits on the silent socket, so the loading dialog
                // is still showing when recreate tears the screen down.
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                controller.recreate();
                assertFalse(loading.isShowing());
            }
        }
        // Pumps the main looper until no loading dialog shows, before the test ends.
        AppHarness.awaitLoad();
    }

    @Test
    public void interstitialShowsOnEvenPredictionsLoadsAndOddHistoryLoads() throws Exception {
        serve(Collections.<String>emptyList(), Collections.<String>emptyList());
        // DataHolder's shared counts decide on which loads the ad shows, and zeroing them fixes
        // the starting point. From there, the first predictions load shows no ad and its refresh
        // shows one; the first history load shows one and its refresh none.
        DataHolder.getInstance().setPredictionsCalls(0);
        DataHolder.getInstance().setHistoryCalls(0);

        Activity predictions = open(MainActivity.class);
        assertEquals(0, AppHarness.logged("InterstitialAd", AD_SHOWN));
        refresh(predictions, R.id.action_refresh);
        AppHarness.awaitLoad();
        assertEquals(1, AppHarness.logged("InterstitialAd", AD_SHOWN));

        Activity history = open(HistoryActivity.class);
        assertEquals(2, AppHarness.logged("InterstitialAd", AD_SHOWN));
        refresh(history, R.id.action_refresh_2);
        AppHarness.awaitLoad();
        assertEquals(2, AppHarness.logged("InterstitialAd", AD_SHOWN));
    }
}
