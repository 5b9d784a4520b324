/*
 * Test helpers built around one local FeedServer. Feed files are written as XML into a folder, the
 * server serves that folder, and the JVM's HTTP proxy properties send the app's requests to it, so
 * startFeed or routeFeedTo must run before a screen is opened. Screens are opened under
 * Robolectric, the main looper is pumped until the loading dialog closes, and the visible texts
 * are then read off the view tree. Log counts come from Robolectric's captured log.
 */
package com.galnovel.sports.betwinner;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import feed.FeedServer;

/**
 * What the start and the tests share: the feed server behind the proxy setting, the wait for a
 * screen's load, and the texts that a screen shows; for the tests, their feed data and logs.
 */
class AppHarness {

    /**
     * Writes the feed's two files into the folder, each with its entries.
     */
    static Path writeFeed(Path dir, List<String> tips, List<String> pastTips) throws IOException {
        // Files.write truncates an existing file, so calling this again on the same folder
        // replaces the feed the next load reads; an empty list leaves just the root element.
        Files.write(dir.resolve("predictions.xml"), ("<Predictions>" + String.join("", tips)
                + "</Predictions>").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("history.xml"), ("<PredictionsHistory>" + String.join("", pastTips)
                + "</PredictionsHistory>").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /**
     * An upcoming tip, kick-off in UTC; the server fills in matchDate and willStart.
     */
    static String tip(String league, LocalDateTime kickOff, String teamA, String teamB,
                      String spot, String over, String goal) {
        // LocalDateTime prints a whole-minute time without seconds, e.g. 2030-06-15T17:00, so
        // appending :00 gives 2030-06-15T17:00:00; the kick-off must therefore have zero seconds
        // and nanos. Values go in unescaped, so they must hold no XML markup characters.
        return "<PredictionService><league>" + league + "</league><matchDateTime>" + kickOff
                + ":00</matchDateTime><teamA>" + teamA + "</teamA><teamB>" + teamB
                + "</teamB><predictionSpot>" + spot + "</predictionSpot><predictionOver>" + over
                + "</predictionOver><predictionGoal>" + goal + "</predictionGoal></PredictionService>";
    }

    /**
     * A past tip with its score, kick-off in UTC, the spot and over predictions with their odds,
     * and a goal prediction GG with odds that counts only when both others are empty.
     */
    static String pastTip(String league, LocalDateTime kickOff, String teamA, String teamB, String score,
                          String spot, String spotOdds, String over, String overOdds) {
        return "<PredictionHistoryService><league>" + league + "</league><matchDateTime>" + kickOff
                + ":00</matchDateTime><teamA>" + teamA + "</teamA><teamB>" + teamB + "</teamB><score>"
                + score + "</score><predictionSpot>" + spot + "</predictionSpot><apodoseisSpot>" + spotOdds
                + "</apodoseisSpot><predictionOver>" + over + "</predictionOver><apodoseisOver>" + overOdds
                + "</apodoseisOver><predictionGoal>GG</predictionGoal><apodoseisGoal>1.70</apodoseisGoal>"
                + "</PredictionHistoryService>";
    }

    /**
     * How many times the tag logged the message.
     */
    static int logged(String tag, String message) {
        int count = 0;
        // Only exact, whole-message matches are counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts FeedServer on a free port with the data folder and points the app's requests at it.
     */
    static HttpServer startFeed(Path dataDir) throws IOException {
        // Port 0 has the system pick a free port, read back from the bound address.
        HttpServer server = FeedServer.start(0, dataDir);
        routeFeedTo(server.getAddress().getPort());
        return server;
    }

    /**
     * Sends the app's feed and flag requests to the port on this machine, through the proxy setting.
     */
    static void routeFeedTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Opens the screen, created, started and resumed, and waits for its load.
     */
    static Activity open(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        awaitLoad();
        return activity;
    }

    /**
     * Runs the main looper until the latest loading dialog is gone.
     */
    static void awaitLoad() throws InterruptedException {
        // The 30-second cap ends the wait even if a load never finishes. The loop also stops as
        // soon as the latest dialog is not a showing ProgressDialog, so an error AlertDialog
        // raised by the load ends it too.
        long end = System.currentTimeMillis() + 30000;
        Dialog dialog;
        ShadowLooper.idleMainLooper();
        while ((dialog = ShadowDialog.getLatestDialog()) instanceof ProgressDialog && dialog.isShowing()
                && System.currentTimeMillis() < end) {
            // Sleeping between idles gives work outside the main looper time to post its result.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The non-empty texts of the shown TextViews, Buttons and Switches, top to bottom, with each
     * Switch's state; the closed drawer is left out.
     */
    static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; the NavigationView is skipped even when the drawer is open.
        if (!view.isShown() || view instanceof NavigationView) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Switch is itself a TextView, so it is handled in this branch; its appended state
            // means a Switch is never dropped as empty, e.g. an unlabeled checked Switch gives "
            // [on]".
            if (view instanceof Switch) {
                text += ((Switch) view).isChecked() ? " [on]" : " [off]";
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, so texts follow the layout's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
