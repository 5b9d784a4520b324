/*
 * Shows past predictions with their final scores and a Success or Fail mark, grouped under date
 * and league headers. onCreate sets up the toolbar, drawer, banner ad and analytics tracker, then
 * calls getData. getData bumps a load counter kept in DataHolder and starts
 * PredictionsAsyncHandler, which parses the history off the UI thread. Its onPostExecute stores
 * the list in predictions, calls displayData to rebuild the screen and calls resetUpdating to stop
 * the refresh spinner. An interstitial is shown only on odd-numbered loads, and a screen-view hit
 * is sent on create and on every resume.
 */
package com.galnovel.sports.betwinner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnovel.sports.betwinner.parsers.TipParserHistory;
import com.galnovel.sports.betwinner.pojos.TipHistory;
import com.galnovel.sports.betwinner.tools.DataHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

    private static final String TAG = "HistoryActivity";

    /**
     * Replaced on every getData call. Its close listener requests a fresh ad so one can be ready
     * for the next eligible load.
     */
    InterstitialAd mInterstitialAd;
    private Menu mymenu;
    /**
     * The last list delivered by the task. It is null when the parser returned null, and
     * displayData then shows the "No response from server" dialog.
     */
    private ArrayList<TipHistory> predictions;
    /**
     * A copy of the shared counter read from DataHolder. onPostExecute checks its parity, and
     * because DataHolder holds the count, it carries over between visits to this screen.
     */
    private int historyCalls;
    private Tracker mTracker;
    /**
     * Only the newest task is kept here. A task started by an earlier refresh is no longer
     * referenced, so onDestroy cannot cancel it.
     */
    private PredictionsAsyncHandler historyTask;

    /**
     * Navigation Component Start
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /**
         * Load Navigation Selected Item Index
         */
        navigationView.getMenu().getItem(1).setChecked(true);

        // The options menu may not exist yet at this point. If so, the offline branch's
        // resetUpdating call meets a null mymenu, and resetUpdating's catch absorbs that.
        getData();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        sendScreenImageName();
    }

    /**
     * Runs on create and on every refresh. It rebuilds the interstitial, counts the load, then
     * fetches only if a network is connected. When offline no task runs, so the refresh spinner is
     * cleared here.
     */
    public void getData() {
        // Building a new InterstitialAd on each call discards the ad loaded by the previous call.
        // The ad that may be shown is always the one requested here.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // Example: a stored count of 4 becomes 5 and is written back. Because 5 is odd, this
        // load's onPostExecute shows the interstitial if it has loaded by then.
        historyCalls = DataHolder.getInstance().getHistoryCalls();
        historyCalls++;
        DataHolder.getInstance().setHistoryCalls(historyCalls);
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // must come before isConnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            historyTask = new PredictionsAsyncHandler();
            historyTask.execute();
        } else {
            displayAlertDialog("No network connection available", "Please check your network connection and press the reload button");
            resetUpdating();
        }
    }

    private void requestNewInterstitial() {
        // Requests carry a test device id, so that device is served test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("LGD1601a1d53d").build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Update list of games
    private class PredictionsAsyncHandler extends AsyncTask<String, Void, ArrayList<TipHistory>> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, or in onDestroy. Being
         * cancelable, back closes it but the fetch keeps running and still redraws the list.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the spinner is visible for
            // the whole fetch.
            pDialog = new ProgressDialog(HistoryActivity.this, R.style.MyAlertDialogStyle);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();


        }

        @Override
        protected ArrayList<TipHistory> doInBackground(String... args) {
            // Runs on a worker thread and touches no views. The parser's return value, possibly
            // null, goes straight to onPostExecute.
            TipParserHistory jParser = new TipParserHistory();
            return jParser.getPredictions();
        }

        @Override
        protected void onPostExecute(ArrayList<TipHistory> result) {

            // If the ad has not finished loading, it is skipped for this load and is not deferred.
            // The next odd load is two refreshes away.
            if ((historyCalls % 2) == 1) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            // The dialog is dismissed before the redraw, and the new result replaces the previous
            // list completely rather than merging with it.
            pDialog.dismiss();
            predictions = result;
            displayData();
            try {
                resetUpdating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click on Options Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;
        switch (item.getItemId()) {
            case R.id.action_refresh_2:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // The view is inflated with no parent. Its rotation repeats until resetUpdating
                // clears the animation and removes the view.
                ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh_history, null);
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);
                item.setActionView(iv);
                // Every click starts another fetch and advances the shared counter, even if an
                // earlier fetch is still running.
                getData();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Removes the spinning action view so the refresh item shows its normal icon again. It does
     * nothing when no spinner is set.
     */
    public void resetUpdating() {
        try {
            MenuItem m2 = mymenu.findItem(R.id.action_refresh_2);
            if (m2.getActionView() != null) {
                m2.getActionView().clearAnimation();
                m2.setActionView(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the wrapper, then for each entry appends an optional date header, an optional league
     * header, the match row and a separator. Headers appear only where the value changes from the
     * previous entry, so grouping depends on the list arriving ordered by date, then league.
     */
    public void displayData() {

        LinearLayout predictionsRelativeLayoutWrapper = (LinearLayout) findViewById(R.id.predictionsHistoryRelativeLayoutWrapper);
        predictionsRelativeLayoutWrapper.removeAllViews();

        if (predictions == null) {
            displayAlertDialog("No response from server", "Please check your network connection or try again later");
        } else {

            // The formatted date is never empty, so the first entry always gets a date header.
            String previousDateFormated = "";

            Boolean showDateRow = true;

            String previousLeague = "";
            Boolean showLeagueRow = true;

            for (int i = 0; i < predictions.size(); i++) {

                TipHistory prediction = predictions.get(i);

                // The pattern is the weekday name followed by day-month-year. The comparison uses
                // this string, so two matches at different times on the same day share one header.
                String currentDateFormated = new SimpleDateFormat("EEEE dd-MM-yyyy").format(prediction.getMatchDate());

                showDateRow = false;
                if (!currentDateFormated.equals(previousDateFormated)) {
                    showDateRow = true;
                }

                if (showDateRow) {
                    TextView predictionText = (TextView) getLayoutInflater().inflate(R.layout.results_date_text, null);
                    predictionText.setText(currentDateFormated);
                    predictionsRelativeLayoutWrapper.addView(predictionText);
                }

                previousDateFormated = currentDateFormated;

                String currentLeague = prediction.getLeague();
                showLeagueRow = false;
                // The league is compared only with the previous entry and is not reset by a new
                // date. A date header followed by the same league as the entry before it therefore
                // gets no league header.
                if (!currentLeague.equals(previousLeague)) {
                    showLeagueRow = true;
                }

                if (showLeagueRow) {
                    TextView predictionText = (TextView) getLayoutInflater().inflate(R.layout.results_league_text, null);
                    predictionText.setText(currentLeague);
                    predictionsRelativeLayoutWrapper.addView(predictionText);
                }

                previousLeague = currentLeague;

                TableLayout results_prediction_row_wrapper = (TableLayout) getLayoutInflater().inflate(R.layout.prediction_history, null);

                String teamAStr = prediction.getTeamA();
                TextView teamA = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamA);
                teamA.setText(teamAStr);

                String teamBStr = prediction.getTeamB();
                TextView teamB = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamB);
                teamB.setText(teamBStr);

                String scoreStr = prediction.getScore();
                // Example: "2 - 1" splits into "2 " and " 1", which trim to "2" and "1".
                String[] ss = scoreStr.split("-");
                TextView teamAscore = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamAscore);
                teamAscore.setText(ss[0].trim());
                TextView teamBscore = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamBscore);
                teamBscore.setText(ss[1].trim());

                TextView predictionView = (TextView) results_prediction_row_wrapper.findViewById(R.id.prediction);
                TextView successView = (TextView) results_prediction_row_wrapper.findViewById(R.id.success);

                String predictionS = prediction.getPredictionSpot();
                String oddS = prediction.getApodoseisSpot();
                String predictionO = prediction.getPredictionOver();
                String oddO = prediction.getApodoseisOver();
                String predictionG = prediction.getPredictionGoal();
                String oddG = prediction.getApodoseisGoal();

                // The first non-empty prediction among spot, over and goal is shown. Its matching
                // odds string decides the mark: non-empty gives green Success, and empty or null
                // gives orange Fail. Example: spot empty, over "Over 2.5", oddO non-empty gives
                // "Over 2.5" with Success. If all three are empty, both views keep their layout
                // text.
                if (predictionS!=null && predictionS.length()>0) {
                    predictionView.setText(predictionS);
                    if (oddS!=null && oddS.length()>0){
                        successView.setText(Html.fromHtml("<font color=#33cc33>Success</font"));
                    } else {
                        successView.setText(Html.fromHtml("<font color=#FFA500>Fail</font"));
                    }
                }else if (predictionO!=null && predictionO.length()>0) {
                    predictionView.setText(predictionO);
                    if (oddO!=null && oddO.length()>0){
                        successView.setText(Html.fromHtml("<font color=#33cc33>Success</font"));
                    } else {
                        successView.setText(Html.fromHtml("<font color=#FFA500>Fail</font"));
                    }
                }else if (predictionG!=null && predictionG.length()>0) {
                    predictionView.setText(predictionG);
                    if (oddG!=null && oddG.length()>0){
                        successView.setText(Html.fromHtml("<font color=#33cc33>Success</font"));
                    } else {
                        successView.setText(Html.fromHtml("<font color=#FFA500>Fail</font"));
                    }
                }

                predictionsRelativeLayoutWrapper.addView(results_prediction_row_wrapper);

                LinearLayout results_prediction_row_separator = (LinearLayout) getLayoutInflater().inflate(R.layout.results_prediction_row_separator, null);
                predictionsRelativeLayoutWrapper.addView(results_prediction_row_separator);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        // Saved so resetUpdating can find the refresh item later.
        mymenu = menu;
        return true;
    }

    /**
     * Shows a dialog with a single OK button that only dismisses it; no retry is triggered.
     */
    public void displayAlertDialog(String title, String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void sendScreenImageName() {
        // The screen name is set on the shared tracker before each hit, so the hit is attributed
        // to this screen.
        mTracker.setScreenName("History - Android");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets the running fetch finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute. No redraw reaches the destroyed activity, and the dialog must
        // be dismissed here because onPostExecute will not do it.
        if (historyTask != null) {
            historyTask.cancel(false);
            historyTask.pDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate also sends a hit, so a fresh launch of this screen records two screen views.
        sendScreenImageName();
    }

}
