/*
 * Robolectric tests of when RateDialog shows its rating prompt, judged by counting dialogs
 * recorded by ShadowDialog. The tests expect a prompt on the fifth performRating call, or once two
 * days have passed since the first-launch time in "rateData". The remind-later button and cancel
 * restart the count, while don't-ask-again and rate stop the prompt. The launcher activity is
 * expected to prompt only after "watermarkCount" is set and the two days have passed. Time is
 * moved by rewriting the stored first-launch time, and the main looper is idled so that posted
 * work runs.
 */
package com.valbelia.baf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.valbelia.watermark.WatermarkVideoGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private static final Duration TWO_DAYS = Duration.ofDays(2);
    /**
     * Replaced by each launch(); rate, daysPass and the preference edits use whichever activity
     * was set last.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void launcherPromptsOnlyAfterAWatermark() {
        // Five launches without a watermark show nothing.
        for (int i = 0; i < 5; i++) {
            assertFalse(launch());
        }
        // Once a watermark is counted, a launch still waits for the two days.
        activity.getSharedPreferences("userPref", 0).edit().putInt("watermarkCount", 1).commit();
        assertFalse(launch());
        daysPass(TWO_DAYS);
        assertTrue(launch());
        assertEquals("Rate Watermark", title());
        assertEquals("If you enjoy watermarking videos with this app, please take a moment to rate it.",
                message());
    }

    @Test
    public void promptsOnTheFifthCallOrAfterTwoDays() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        showsOnCall(5);

        // Clearing "rateData" resets both the call count and the first-launch time.
        activity.getSharedPreferences("rateData", 0).edit().clear().commit();
        assertFalse(rate());
        // Two days less one minute is not enough; the final minute reaches the limit.
        daysPass(TWO_DAYS.minusMinutes(1));
        assertFalse(rate());
        daysPass(Duration.ofMinutes(1));
        assertTrue(rate());
    }

    @Test
    public void remindLaterCountsAgainAndIgnoresTheDays() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(rate());
        daysPass(TWO_DAYS);
        assertTrue(rate());
        // After remind later, the first-launch time is already two days old, yet calls one to four
        // stay silent, so only the count triggers.
        click(AlertDialog.BUTTON_NEUTRAL);
        showsOnCall(5);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        showsOnCall(5);
    }

    @Test
    public void dontAskAgainAndRateStopThePrompt() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        showsOnCall(5);
        // The negative button is don't ask again.
        click(AlertDialog.BUTTON_NEGATIVE);
        neverShows();

        activity.getSharedPreferences("rateData", 0).edit().clear().commit();
        showsOnCall(5);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        neverShows();

        // A device with no app store to take the link.
        activity.getSharedPreferences("rateData", 0).edit().clear().commit();
        showsOnCall(5);
        // This makes starting an activity with no app to take the intent fail, and the prompt must
        // still stop.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(AlertDialog.BUTTON_POSITIVE);
        neverShows();
    }

    private void neverShows() {
        // Two days plus six calls exceed both triggers.
        daysPass(TWO_DAYS);
        for (int i = 0; i < 6; i++) {
            assertFalse(rate());
        }
    }

    /** Starts the launcher; true when a new dialog showed. */
    private boolean launch() {
        // Shown dialogs accumulate across calls, so only growth counts as a new dialog.
        int before = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(WatermarkVideoGalleryActivity.class).setup().get();
        idle();
        return ShadowDialog.getShownDialogs().size() > before;
    }

    /** Asks for a rating; true when a new dialog showed, as performRating says. */
    private boolean rate() {
        int before = ShadowDialog.getShownDialogs().size();
        boolean shown = RateDialog.performRating(activity, "App", "testing");
        // The returned flag must agree with whether a dialog actually appeared.
        assertEquals(shown, ShadowDialog.getShownDialogs().size() > before);
        return shown;
    }

    private void showsOnCall(int n) {
        // Calls 1 to n-1 must stay silent and call n must show the dialog.
        for (int i = 1; i < n; i++) {
            assertFalse("call " + i, rate());
        }
        assertTrue(rate());
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets work posted by the click run before the next assertion.
        idle();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** RateDialog reads the wall clock, which the test cannot move: the first launch moves back. */
    private void daysPass(Duration d) {
        SharedPreferences pref = activity.getSharedPreferences("rateData", 0);
        // An absent time reads as 0; TWO_DAYS moves it back 172,800,000 ms.
        pref.edit().putLong("firstLaunchTS", pref.getLong("firstLaunchTS", 0) - d.toMillis()).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
