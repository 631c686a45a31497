/*
 * Checks the editor's logo transparency and logo alignment dialogs, opened through TestMedia by
 * menu id and confirmed with its ok helper. Each test also checks that the choice reaches both the
 * model and the logo view.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoDialogsTest {

    private WatermarkActivity editor;
    private WatermarkModel model;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 480, 5000, 1000, 2048));
        model = TestMedia.field(editor, "mModel");
    }

    @Test
    public void transparency30GivesLogoAlpha07AndReopensAt30() {
        AlertDialog dialog = TestMedia.open(editor, R.id.logo_transparency);
        ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(30);
        // The value label follows the slider as soon as it moves, before OK is pressed.
        assertEquals("30", ((TextView) dialog.findViewById(R.id.value)).getText().toString());
        TestMedia.ok(dialog);

        // A transparency of 30 percent gives alpha 1 - 30/100 = 0.7, on the model and on the logo
        // view alike.
        assertEquals(0.7f, model.getLogoAlpha(), 0.001f);
        assertEquals(0.7f, editor.findViewById(R.id.logo).getAlpha(), 0.001f);
        AlertDialog again = TestMedia.open(editor, R.id.logo_transparency);
        // Reopening maps the stored alpha back to the slider, so it starts at 30.
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seek)).getProgress());
    }

    @Test
    public void alignLogoHasItsOwnTitleAndSetsTheLogoAlignment() {
        AlertDialog dialog = TestMedia.open(editor, R.id.align_logo);
        assertEquals(editor.getString(R.string.logo_alignment_title), shadowOf(dialog).getTitle().toString());
        // Before any change, the dialog shows the logo's starting alignment, right and top.
        assertTrue(((RadioButton) dialog.findViewById(R.id.align_right)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.align_top)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.align_left)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.align_bottom)).setChecked(true);
        TestMedia.ok(dialog);

        Alignment alignment = model.getLogoAlignment();
        assertEquals(Alignment.HorizontalAlignment.LEFT, alignment.getHorizontalAlignment());
        assertEquals(Alignment.VerticalAlignment.BOTTOM, alignment.getVerticalAlignment());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editor.findViewById(R.id.logo).getLayoutParams();
        // getRule returns 0 for a rule that is not set, so the logo must now be pinned to the left
        // and no longer to the top.
        assertTrue(lp.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
    }
}
