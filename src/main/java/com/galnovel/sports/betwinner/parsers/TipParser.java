/*
 * Fetches the predictions feed for the device's time zone over HTTP and turns its XML into a list
 * of Tip objects, downloading a flag bitmap for each entry. getPredictions drives the whole flow.
 * getInputStream opens the connection, and a pull-parser loop dispatches on events, building one
 * Tip per PredictionService element and filling it from that element's child tags. All feed and
 * flag reads block, so callers must keep this off Android's main thread.
 */
package com.galnovel.sports.betwinner.parsers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovel.sports.betwinner.pojos.Tip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TipParser {

    /**
     * Flag file names read from the feed are appended to this base to form each image URL.
     */
    static final String flagsBaseURI = "http://cdn.example/images/flags/";
    private static String text;
    static final String predictionsURI =
            "http://feeds.example/betwinnernew/getPredictionsFeed.php?timezone=";

    public static void main() {

    }

    /**
     * Returns the parsed list, or an empty list when the feed holds no PredictionService element.
     * It returns null when any exception escapes, because every error is caught and only logged.
     */
    public static ArrayList<Tip> getPredictions() {

        ArrayList<Tip> retVal = null;

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Puts the device zone ID into the feed's query form, e.g. "America/New_York" becomes
            // "America-New_York"; a bare "GMT" is sent as "europe-athens".
            String timezone = TimeZone.getDefault().getID();
            timezone = timezone.replace("/", "-");

            if (timezone.equals("GMT")) {
                timezone = "europe-athens";
            }

            InputStream feed = getInputStream(predictionsURI + timezone);
            // UTF-8 is passed to the parser as the input encoding of the feed.
            xpp.setInput(feed, "UTF-8");

            int eventType = xpp.getEventType();
            ArrayList<Tip> predictions = null;
            Tip currentPrediction = null;

            // Each pass handles the current event, then advances with next(). Field tags write
            // into the Tip most recently created by an opening PredictionService tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the list exists before
                        // any END_TAG adds to it.
                        predictions = new ArrayList();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xpp.getName();
                        if (name.equalsIgnoreCase("PredictionService")) {
                            // Each child tag after this one is read with nextText, which returns
                            // the element's text and moves the parser to that element's end tag.
                            currentPrediction = new Tip();
                        } else if (name.equalsIgnoreCase("teamA")) {
                            currentPrediction.setTeamA(xpp.nextText());
                        } else if (name.equalsIgnoreCase("teamB")) {
                            currentPrediction.setTeamB(xpp.nextText());
                        } else if (name.equalsIgnoreCase("matchDate")) {
                            currentPrediction.setMatchDate(xpp.nextText());
                        } else if (name.equalsIgnoreCase("matchDateTime")) {
                            // Parsed in the device's default time zone. Text that does not fit the
                            // pattern is logged and leaves the match time unset while parsing
                            // continues.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date matchDateTime;

                            try {
                                matchDateTime = dateFormat.parse(xpp.nextText());
                                currentPrediction.setMatchDateTime(matchDateTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (name.equalsIgnoreCase("predictionGoal")) {
                            currentPrediction.setPredictionGoal(xpp.nextText());
                        } else if (name.equalsIgnoreCase("predictionOver")) {
                            currentPrediction.setPredictionOver(xpp.nextText());
                        } else if (name.equalsIgnoreCase("predictionSpot")) {
                            currentPrediction.setPredictionSpot(xpp.nextText());
                        } else if (name.equalsIgnoreCase("score")) {
                            currentPrediction.setScore(xpp.nextText());
                        } else if (name.equalsIgnoreCase("league")) {
                            currentPrediction.setLeague(xpp.nextText());
                        } else if (name.equalsIgnoreCase("isLive")) {
                            currentPrediction.setIsLive(xpp.nextText());
                        } else if (name.equalsIgnoreCase("hasFinished")) {
                            currentPrediction.setHasFinished(xpp.nextText());
                        } else if (name.equalsIgnoreCase("isHalfTime")) {
                            currentPrediction.setIsHalfTime(xpp.nextText());
                        } else if (name.equalsIgnoreCase("willStart")) {
                            currentPrediction.setWillStart(xpp.nextText());
                        } else if (name.equalsIgnoreCase("minute")) {
                            currentPrediction.setMinute(xpp.nextText());
                        } else if (name.equalsIgnoreCase("flag")) {
                            try {
                                String flag = xpp.nextText();

                                // Any non-null name without "png" in it, such as "gr", becomes
                                // "unknown.png"; a name such as "gr.png" is kept.
                                if (flag != null && flag != "league.png" && !flag.contains("png")) {
                                    flag = "unknown.png";
                                }

                                try {
                                    // One blocking download per entry. If it fails, the error is
                                    // logged and the Tip gets no flag; data BitmapFactory cannot
                                    // decode gives a null bitmap.
                                    InputStream is = new URL(flagsBaseURI + flag).openStream();

                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    currentPrediction.setFlag(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                // Reached only when reading the flag text itself failed, since the
                                // inner try catches download errors; it falls back to the unknown
                                // flag image.
                                InputStream is = new URL(flagsBaseURI + "unknown.png").openStream();

                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                currentPrediction.setFlag(bitmap);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();
                        // A Tip is added only at its closing PredictionService tag, so every field
                        // inside the element has been read by then.
                        if (name.equalsIgnoreCase("PredictionService")) {
                            if (currentPrediction != null) {
                                predictions.add(currentPrediction);
                            }
                        }
                        break;
                }

                eventType = xpp.next();
            }
            retVal = predictions;
            feed.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Sends a GET request that asks for XML, with a 15-second connect limit and a 10-second read
     * limit. A timeout or an HTTP error status surfaces as IOException, which getPredictions
     * catches.
     */
    private static InputStream getInputStream(String url1) throws IOException {
        URL url = new URL(url1);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestProperty("Accept", "application/xml");
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();

        return conn.getInputStream();
    }

    /**
     * Joins every line of the stream with the line breaks dropped; a read error ends the text
     * early and is only logged.
     */
    private static String inputStreamToString(InputStream is){
        String line = "";
        StringBuilder total = new StringBuilder();


        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        // Read response until the end
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return full string
        return total.toString();
    }
}
