/*
 * Shows upcoming betting tips grouped under date and league headers, each row listing the
 * prediction text, the teams and, when set, the kick-off time. On first launch onCreate subscribes
 * to the "Predictions" messaging topic and records that in preferences. It then calls getData,
 * which counts loads in DataHolder and starts PredictionsAsyncHandler to fetch tips off the UI
 * thread. onPostExecute stores the result, calls displayData to rebuild the list and calls
 * resetUpdating to stop the refresh spinner. An interstitial is shown only on even-numbered loads.
 */
package com.galnovel.sports.betwinner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnovel.sports.betwinner.parsers.TipParser;
import com.galnovel.sports.betwinner.pojos.Config;
import com.galnovel.sports.betwinner.pojos.Tip;
import com.galnovel.sports.betwinner.tools.DataHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;


public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * Recreated on each getData call, and its close listener reloads it.
     */
    InterstitialAd mInterstitialAd;
    private Menu mymenu;
    /**
     * The latest task result. displayData reports a null value as "No response from server".
     */
    private ArrayList<Tip> predictions;
    /**
     * A copy of the counter held in DataHolder. onPostExecute checks it to decide whether to show
     * the interstitial.
     */
    private int predictionsCalls;
    private Tracker mTracker;
    /**
     * Holds only the newest task, which onDestroy cancels.
     */
    private PredictionsAsyncHandler predictionsTask;



    /**
     * Navigation Component Start
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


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
        navigationView.getMenu().getItem(0).setChecked(true);

        /**
         * Load Shared Preference
         */
        SharedPreferences sharedPref = getSharedPreferences("My_PREFERENCE", MODE_PRIVATE);

        String token = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token exists is logged, never its value.
        Log.d(TAG, "Access Token:  " + (token != null ? "received" : "null"));

        /**
         * Subscribe App to Notification
         * If this is the initial open
         */
        String notificationsSwitchValue = sharedPref.getString("notificationsSwitchString", null);
        // A missing key means the app has never written it, so the subscription happens once.
        // Later launches find "1" and skip it.
        if (notificationsSwitchValue == null) {
            // Assigns a field inherited from BaseActivity.
            configuration = new Config();
            FirebaseMessaging.getInstance().subscribeToTopic("Predictions");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("notificationsSwitchString", "1");
            // commit writes synchronously, so the flag is stored before getData starts.
            editor.commit();
        }

        getData();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        sendScreenImageName();
    }

    private void requestNewInterstitial() {
        // Unlike the history screen, this request registers no test device.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        mymenu = menu;
        return true;
    }

    /**
     * Click on Options Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);
                item.setActionView(iv);
                getData();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }


    public void getData() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // Example: a stored count of 1 becomes 2 and is written back. Because 2 is even, this
        // load's onPostExecute shows the interstitial if it is ready.
        predictionsCalls = DataHolder.getInstance().getPredictionsCalls();
        predictionsCalls++;
        // The counter is kept in DataHolder between calls.
        DataHolder.getInstance().setPredictionsCalls(predictionsCalls);

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            predictionsTask = new PredictionsAsyncHandler();
            predictionsTask.execute();
        } else {
            displayAlertDialog("No network connection available", "Please check your network connection and press the reload button");
            // resetUpdating here has no catch and dereferences mymenu, so the call is guarded.
            // During onCreate the menu may not be created yet.
            if (mymenu != null) {
                resetUpdating();
            }
        }
    }


    public void resetUpdating() {
        // Throws if mymenu is null. getData checks for that before calling, and onPostExecute
        // wraps its call in a try.
        MenuItem m = mymenu.findItem(R.id.action_refresh);
        if (m.getActionView() != null) {
            m.getActionView().clearAnimation();
            m.setActionView(null);
        }
    }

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

    /**
     * Clears the wrapper and rebuilds it: for each tip, a date header plus separator when the date
     * changes, a league header when the league changes, the tip row and a separator. Headers
     * depend on the list arriving ordered by date, then league.
     */
    public void displayData() {

        LinearLayout predictionsRelativeLayoutWrapper = (LinearLayout) findViewById(R.id.predictionsRelativeLayoutWrapper);
        predictionsRelativeLayoutWrapper.removeAllViews();

        if (predictions == null) {
            displayAlertDialog("No response from server", "Please check your network connection or try again later");
        } else {

            String previousDateFormated = "";

            Boolean showDateRow = true;

            String previousLeague = "";
            Boolean showLeagueRow = true;

            for (int i = 0; i < predictions.size(); i++) {

                Tip prediction = predictions.get(i);

                // The raw date string is what gets compared. It may be a word such as "today"
                // rather than a formatted date.
                String currentDateFormated = prediction.getMatchDate();

                showDateRow = false;
                if (!currentDateFormated.equals(previousDateFormated)) {
                    showDateRow = true;
                }

                if (showDateRow) {
                    TextView predictionText = (TextView) getLayoutInflater().inflate(R.layout.results_date_text, null);
                    // The three relative words are shown exactly as received. Any other value is
                    // shown by formatting getMatchDateTime as weekday name plus day-month-year.
                    if (currentDateFormated.equalsIgnoreCase("today") || currentDateFormated.equalsIgnoreCase("tomorrow") || currentDateFormated.equalsIgnoreCase("yesterday")) {
                        predictionText.setText(currentDateFormated);
                    } else {
                        String dateTimeFomated = new SimpleDateFormat("EEEE dd-MM-yyyy").format(prediction.getMatchDateTime());
                        predictionText.setText(dateTimeFomated);
                    }
                    predictionsRelativeLayoutWrapper.addView(predictionText);

                    // Only date headers get a separator beneath them; league headers do not.
                    LinearLayout results_prediction_row_separator = (LinearLayout) getLayoutInflater().inflate(R.layout.results_prediction_row_separator, null);
                    predictionsRelativeLayoutWrapper.addView(results_prediction_row_separator);

                }

                previousDateFormated = currentDateFormated;

                String currentLeague = prediction.getLeague();
                showLeagueRow = false;
                if (!currentLeague.equals(previousLeague)) {
                    showLeagueRow = true;
                }

                if (showLeagueRow) {
                    TextView predictionText = (TextView) getLayoutInflater().inflate(R.layout.results_league_text, null);
                    predictionText.setText(currentLeague);
                    predictionsRelativeLayoutWrapper.addView(predictionText);
                }

                previousLeague = currentLeague;

                TableLayout results_prediction_row_wrapper = (TableLayout) getLayoutInflater().inflate(R.layout.predictions_main, null);

                //Prediction Text
                TextView results_prediction_text = (TextView) results_prediction_row_wrapper.findViewById(R.id.results_prediction_text);
                // Non-empty parts are joined with newlines, with no leading newline. Example: spot
                // "1", over empty and goal "GG" gives "1\nGG". These getters are assumed non-null,
                // since equals is called on them directly.
                String predictionTxt = "";
                if (!prediction.getPredictionSpot().equals("")) {
                    predictionTxt += prediction.getPredictionSpot();
                }
                if (!prediction.getPredictionOver().equals("")) {
                    if (predictionTxt.length() > 0) {
                        predictionTxt += "\n";
                    }
                    predictionTxt += prediction.getPredictionOver();
                }
                if (!prediction.getPredictionGoal().equals("")) {
                    if (predictionTxt.length() > 0) {
                        predictionTxt += "\n";
                    }
                    predictionTxt += prediction.getPredictionGoal();
                }
                results_prediction_text.setText(predictionTxt);

                //Team A
                String teamAStr = prediction.getTeamA();
                // Names longer than 20 characters are cut to their first 19. A 25-character name
                // shows 19 characters, while a 20-character name is kept whole.
                if (prediction.getTeamA().length() > 20) {
                    teamAStr = prediction.getTeamA().substring(0, 19);
                }
                TextView teamA = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamA);
                teamA.setText(teamAStr);

                //Team B
                String teamBStr = prediction.getTeamB();
                if (prediction.getTeamB().length() > 20) {
                    teamBStr = prediction.getTeamB().substring(0, 19);
                }
                TextView teamB = (TextView) results_prediction_row_wrapper.findViewById(R.id.teamB);
                teamB.setText(teamBStr);

                predictionsRelativeLayoutWrapper.addView(results_prediction_row_wrapper);

                //Prediction Time
                String matchTimeFormated = new SimpleDateFormat("HH:mm").format(prediction.getMatchDateTime());
                if (prediction.getWillStart().equals("1")) {
                    TextView matchtime = (TextView) results_prediction_row_wrapper.findViewById(R.id.results_prediction_matchtime);
                    matchtime.setText(matchTimeFormated);
                }

                LinearLayout results_prediction_row_separator = (LinearLayout) getLayoutInflater().inflate(R.layout.results_prediction_row_separator, null);
                predictionsRelativeLayoutWrapper.addView(results_prediction_row_separator);

            }
        }
    }

    /**
     * Contacts the API and returns an array of Predictions.
     */
    private class PredictionsAsyncHandler extends AsyncTask<String, Void, ArrayList<Tip>> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();


        }

        @Override
        protected ArrayList<Tip> doInBackground(String... args) {
            // Runs on a worker thread, and the parser's result is handed to onPostExecute
            // unchanged.
            TipParser jParser = new TipParser();
            return jParser.getPredictions();
        }

        @Override
        protected void onPostExecute(ArrayList<Tip> result) {

            // Even-numbered loads show the ad, the opposite parity from the history screen. An ad
            // that has not loaded yet is skipped for this load.
            if ((predictionsCalls % 2) == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }

            // The dialog is dismissed first, then the whole list is replaced and redrawn.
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

    private void sendScreenImageName() {
        // The screen name is set before each hit, so every hit from here is attributed to this
        // screen.
        mTracker.setScreenName("Perfect Bet - Android");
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
        // cancel(false) lets the fetch finish but stops onPostExecute from running, so the dialog
        // is dismissed here instead.
        if (predictionsTask != null) {
            predictionsTask.cancel(false);
            predictionsTask.pDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate sends a hit too, so a fresh launch records two screen views.
        sendScreenImageName();
    }
}
