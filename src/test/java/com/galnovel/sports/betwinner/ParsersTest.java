/*
 * Calls TipParser and TipParserHistory directly against a feed built per test in a temporary
 * folder, with a flags folder of PNGs whose widths tell them apart. Each test writes
 * predictions.xml and history.xml, then reads the parsed objects and checks every field, the
 * kick-off instant and which flag image was loaded. The default zone is set back to UTC after each
 * test, since one test moves it.
 */
package com.galnovel.sports.betwinner;

import com.galnovel.sports.betwinner.parsers.TipParser;
import com.galnovel.sports.betwinner.parsers.TipParserHistory;
import com.galnovel.sports.betwinner.pojos.Tip;
import com.galnovel.sports.betwinner.pojos.TipHistory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Both parsers as public calls against the feed server: every field, the kick-off in the
 * device's zone, and the flag images.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * The UTC instant of the kick-off both feeds carry as 2030-06-15T12:00:00; the parsed Date
     * must equal it whatever the default zone.
     */
    private static final long KICK_OFF = Instant.parse("2030-06-15T12:00:00Z").toEpochMilli();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path data;
    private HttpServer server;

    @Before
    public void startFeed() throws Exception {
        data = folder.getRoot().toPath();
        Files.createDirectory(data.resolve("flags"));
        // Width 4 marks england.png, so a loaded flag of width 4 is known to be this file.
        flag("england.png", 4);
        server = AppHarness.startFeed(data);
    }

    @After
    public void stopFeed() {
        server.stop(0);
        // Restores the zone the first test changes, so later tests see UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
    }

    private void flag(String name, int width) throws Exception {
        // Only the width varies between flags; the height is fixed at 2 and the pixels are left
        // blank.
        ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", new File(data.toFile(), "flags/" + name));
    }

    private void write(String file, String xml) throws Exception {
        Files.write(data.resolve(file), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersReadEveryFieldWithTheKickOffInTheDevicesZone() throws Exception {
        // Athens is hours off UTC, so a feed time read in the device's zone would give an instant
        // other than KICK_OFF.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
        write("predictions.xml", "<Predictions><PredictionService><league>Serie A</league><flag>england.png</flag>"
                + "<matchDateTime>2030-06-15T12:00:00</matchDateTime><teamA>Juventus</teamA><teamB>Napoli</teamB>"
                + "<predictionSpot>1</predictionSpot><predictionOver>Over 2.5</predictionOver><predictionGoal>GG"
                + "</predictionGoal><score>0-0</score><isLive>1</isLive><hasFinished>0</hasFinished><isHalfTime>1"
                + "</isHalfTime><minute>45</minute></PredictionService></Predictions>");
        write("history.xml", "<PredictionsHistory><PredictionHistoryService><league>Serie A</league>"
                + "<flag>england.png</flag><matchDateTime>2030-06-15T12:00:00</matchDateTime><teamA>Milan</teamA>"
                + "<teamB>Roma</teamB><score>1-2</score><predictionSpot>2</predictionSpot><apodoseisSpot>2.10"
                + "</apodoseisSpot><predictionOver>Over 1.5</predictionOver><apodoseisOver>1.30</apodoseisOver>"
                + "<predictionGoal>GG</predictionGoal><apodoseisGoal>1.80</apodoseisGoal>"
                + "</PredictionHistoryService></PredictionsHistory>");

        Tip tip = TipParser.getPredictions().get(0);
        // Joining all fields into one string gives a single failure message showing every
        // mismatch. matchDate and willStart are absent from the written XML, so the expected
        // 2030-06-15 and 1 come from the feed server.
        assertEquals("Serie A|Juventus|Napoli|1|Over 2.5|GG|0-0|1|0|1|45|2030-06-15|1", String.join("|",
                tip.getLeague(), tip.getTeamA(), tip.getTeamB(), tip.getPredictionSpot(), tip.getPredictionOver(),
                tip.getPredictionGoal(), tip.getScore(), tip.getIsLive(), tip.getHasFinished(), tip.getIsHalfTime(),
                tip.getMinute(), tip.getMatchDate(), tip.getWillStart()));
        assertEquals(KICK_OFF, tip.getMatchDateTime().getTime());
        assertEquals(4, tip.getFlag().getWidth());

        // History entries parse into TipHistory, whose kick-off getter is getMatchDate rather than
        // getMatchDateTime.
        TipHistory past = TipParserHistory.getPredictions().get(0);
        assertEquals("Serie A|Milan|Roma|1-2|2|2.10|Over 1.5|1.30|GG|1.80", String.join("|",
                past.getLeague(), past.getTeamA(), past.getTeamB(), past.getScore(), past.getPredictionSpot(),
                past.getApodoseisSpot(), past.getPredictionOver(), past.getApodoseisOver(),
                past.getPredictionGoal(), past.getApodoseisGoal()));
        assertEquals(KICK_OFF, past.getMatchDate().getTime());
        assertEquals(4, past.getFlag().getWidth());
    }

    @Test
    public void flagWithoutPngFetchesUnknownAndAMissingFlagStaysEmpty() throws Exception {
        // Width 3 marks unknown.png, the image a flag name without .png ends up as.
        flag("unknown.png", 3);
        String entry = "<PredictionService><league>L</league><flag>%s</flag><teamA>A</teamA></PredictionService>";
        // spain has no .png, and missing.png names no file; the second must leave the flag null
        // rather than falling back.
        write("predictions.xml", "<Predictions>" + String.format(entry, "spain") + String.format(entry, "missing.png")
                + "</Predictions>");
        write("history.xml", "<PredictionsHistory><PredictionHistoryService><flag>spain</flag>"
                + "</PredictionHistoryService></PredictionsHistory>");

        List<Tip> tips = TipParser.getPredictions();
        assertEquals(3, tips.get(0).getFlag().getWidth());
        assertNull(tips.get(1).getFlag());
        // The history parser resolves a flag without .png the same way.
        assertEquals(3, TipParserHistory.getPredictions().get(0).getFlag().getWidth());
    }
}
