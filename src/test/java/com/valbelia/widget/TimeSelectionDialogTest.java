/*
 * Checks that lowering TimeSelectionDialog's maximum below an hour drops the hour part of a time
 * already picked: 3720 seconds (one hour and two minutes) under a 1800-second limit leaves 120,
 * the minutes kept.
 */
package com.valbelia.widget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeSelectionDialogTest {

    @Test
    public void aLimitUnderAnHourBringsAnHourPickedEarlierBackToZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeSelectionDialog dialog = new TimeSelectionDialog(activity);
        dialog.setMaxTime(7200);
        dialog.setTime(3600 + 120);
        dialog.setMaxTime(1800);
        assertEquals(120, dialog.getSelectedTime());
    }
}
