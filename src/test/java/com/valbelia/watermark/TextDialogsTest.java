/*
 * Drives the editor's text dialogs, for text, alignment and font, through their views and checks
 * what OK writes into WatermarkModel and the WatermarkTextView preview. setUp builds a fresh
 * editor on a 640 x 480 clip before every test, so the fields hold no state from an earlier test.
 * Several tests reopen a dialog to check that it starts from the values last confirmed. The last
 * two tests use FontSelectionDialog and FontManager directly rather than through the editor.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontManager;
import com.valbelia.baf.FontSelectionDialog;
import com.valbelia.baf.FontStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextDialogsTest {

    /**
     * Rebuilt by setUp for each test.
     */
    private WatermarkActivity editor;
    private WatermarkModel model;
    private WatermarkTextView preview;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        editor = TestMedia.openEditor(TestMedia.video("clip.mp4", 640, 480, 5000, 1000, 2048));
        model = TestMedia.field(editor, "mModel");
        preview = editor.findViewById(R.id.text);
    }

    @Test
    public void editTextReachesTheModelAndThePreviewAndATapOnTheTextReopensIt() {
        AlertDialog dialog = TestMedia.open(editor, R.id.edit_text);
        ((EditText) dialog.findViewById(R.id.text)).setText("  Hello\nworld ");
        ((RadioButton) dialog.findViewById(R.id.right_justified)).setChecked(true);
        TestMedia.ok(dialog);

        // The surrounding spaces are trimmed and the inner newline is kept, which makes the text
        // multi-line.
        assertEquals("Hello\nworld", model.getText());
        assertFalse(model.isTextSingleLine());
        assertEquals(TextJustification.RIGHT, model.getTextJustification());
        assertEquals("Hello\nworld", preview.getText().toString());
        // A multi-line text gives the preview at most 8 lines, against 1 for a single line.
        assertEquals(8, preview.getMaxLines());
        // Right justification becomes gravity RIGHT, still centred vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, preview.getGravity());

        // A down and an up 1 px apart and 50 ms apart count as a tap on the preview, which opens a
        // new edit dialog.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 6, 5, 0));
        TestMedia.idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The reopened dialog is filled with the text the model holds.
        assertEquals("Hello\nworld", ((EditText) again.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void alignTextWithAPaddingPlacesThePreview() {
        AlertDialog dialog = TestMedia.open(editor, R.id.align_text);
        ((RadioButton) dialog.findViewById(R.id.align_left)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.horizontal_padding)).setText("12");
        ((RadioButton) dialog.findViewById(R.id.align_bottom)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.vertical_padding)).setText("5");
        TestMedia.ok(dialog);

        Alignment alignment = model.getTextAlignment();
        assertEquals(Alignment.HorizontalAlignment.LEFT, alignment.getHorizontalAlignment());
        assertEquals(Alignment.VerticalAlignment.BOTTOM, alignment.getVerticalAlignment());
        assertEquals(12, alignment.getHorizontalPadding());
        assertEquals(5, alignment.getVerticalPadding());
        // The preview is placed relative to the thumbnail rectangle, so the padding is added to
        // its offset: with frame.left at 10 the left margin would be 22.
        Rect frame = TestMedia.field(editor, "mThumbnailRect");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        assertTrue(lp.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        assertTrue(lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        // Bottom alignment replaces the vertical centring rule.
        assertEquals(0, lp.getRule(RelativeLayout.CENTER_VERTICAL));
        assertEquals(frame.left + 12, lp.leftMargin);
        assertEquals(frame.top + 5, lp.bottomMargin);
    }

    @Test
    public void fontSizeAndBoldReachThePreviewAndTheButtonCaption() {
        AlertDialog dialog = TestMedia.open(editor, R.id.text_font);
        // Index 0 of the family wheel is the family named "Default".
        item(dialog, R.id.font_family_wheel, 0).performClick();
        // The size wheel starts at size 4, so size 20 sits at index 20 - 4 = 16.
        TextView size = (TextView) item(dialog, R.id.font_size_wheel, 20 - 4);
        assertEquals("20", size.getText().toString());
        size.performClick();
        ((CheckBox) dialog.findViewById(R.id.bold)).setChecked(true);
        TestMedia.ok(dialog);

        assertEquals(20, model.getTextSize());
        assertEquals(FontStyle.BOLD, model.getTextStyle());
        assertEquals("Default", model.getTextFont().family);
        assertEquals(Typeface.BOLD, preview.getTypeface().getStyle());
        assertEquals(20f, preview.getTextSize(), 0.01f);
        // The font button's caption shows the chosen size after "Aa - ".
        assertEquals("Aa - 20", ((TextView) editor.findViewById(R.id.text_font)).getText().toString());

        AlertDialog again = TestMedia.open(editor, R.id.text_font);
        // Reopening selects the stored size and keeps bold checked, so adding italics yields
        // BOLD_ITALICS.
        assertTrue(item(again, R.id.font_size_wheel, 16).isSelected());
        assertTrue(((CheckBox) again.findViewById(R.id.bold)).isChecked());
        ((CheckBox) again.findViewById(R.id.italics)).setChecked(true);
        TestMedia.ok(again);
        assertEquals(FontStyle.BOLD_ITALICS, model.getTextStyle());
        assertEquals(Typeface.BOLD_ITALIC, preview.getTypeface().getStyle());
    }

    @Test
    public void singleLineHidesJustificationAndBlankTextShowsTheHint() {
        AlertDialog dialog = TestMedia.open(editor, R.id.edit_text);
        View justification = dialog.findViewById(R.id.justification);
        ((EditText) dialog.findViewById(R.id.text)).setText("   ");
        ((CheckBox) dialog.findViewById(R.id.single)).setChecked(true);
        // Justification only matters for several lines, so ticking single line hides it at once.
        assertEquals(View.GONE, justification.getVisibility());
        TestMedia.ok(dialog);

        assertEquals("", model.getText());
        assertTrue(model.isTextSingleLine());
        // An empty text leaves the preview showing the tap hint.
        assertEquals(editor.getString(R.string.hint_tap_text), preview.getText().toString());
        assertEquals(1, preview.getMaxLines());

        AlertDialog again = TestMedia.open(editor, R.id.edit_text);
        CheckBox single = again.findViewById(R.id.single);
        assertTrue(single.isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.justification).getVisibility());
        single.setChecked(false);
        assertEquals(View.VISIBLE, again.findViewById(R.id.justification).getVisibility());
    }

    @Test
    public void alignmentPaddingIsEnabledOnlyForAnEdgeAndEmptyPaddingIsZero() {
        AlertDialog dialog = TestMedia.open(editor, R.id.align_text);
        EditText hpad = dialog.findViewById(R.id.horizontal_padding);
        EditText vpad = dialog.findViewById(R.id.vertical_padding);
        // With no edge chosen on either axis the padding fields start disabled.
        assertFalse(hpad.isEnabled() || vpad.isEnabled());
        ((RadioButton) dialog.findViewById(R.id.align_right)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.align_top)).setChecked(true);
        assertTrue(hpad.isEnabled() && vpad.isEnabled());
        // An empty padding field is stored as 0.
        hpad.setText("");
        vpad.setText("7");
        TestMedia.ok(dialog);
        assertEquals(0, model.getTextAlignment().getHorizontalPadding());

        AlertDialog again = TestMedia.open(editor, R.id.align_text);
        hpad = again.findViewById(R.id.horizontal_padding);
        vpad = again.findViewById(R.id.vertical_padding);
        assertTrue(((RadioButton) again.findViewById(R.id.align_right)).isChecked());
        assertTrue(hpad.isEnabled() && vpad.isEnabled());
        // The dialog reopens with the stored edge and padding.
        assertEquals("7", vpad.getText().toString());
        ((RadioButton) again.findViewById(R.id.align_horizontal_none)).setChecked(true);
        ((RadioButton) again.findViewById(R.id.align_vertical_center)).setChecked(true);
        // Choosing none and centre disables both paddings again.
        assertFalse(hpad.isEnabled() || vpad.isEnabled());
        TestMedia.ok(again);
        assertEquals(Alignment.HorizontalAlignment.NONE, model.getTextAlignment().getHorizontalAlignment());
        assertEquals(Alignment.VerticalAlignment.CENTER, model.getTextAlignment().getVerticalAlignment());

        // A padding too large for an int is rejected: the alignment stays as it was.
        AlertDialog tooLarge = TestMedia.open(editor, R.id.align_text);
        ((RadioButton) tooLarge.findViewById(R.id.align_left)).setChecked(true);
        ((EditText) tooLarge.findViewById(R.id.horizontal_padding)).setText("99999999999");
        // 99999999999 exceeds Integer.MAX_VALUE, 2147483647, so OK leaves the alignment as NONE.
        TestMedia.ok(tooLarge);
        assertEquals(Alignment.HorizontalAlignment.NONE, model.getTextAlignment().getHorizontalAlignment());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theFontSizeIsScaledByTheDensityOnce() {
        AlertDialog dialog = TestMedia.open(editor, R.id.text_font);
        item(dialog, R.id.font_size_wheel, 20 - 4).performClick();
        TestMedia.ok(dialog);
        // 20 sp at density 2 gives 40 px; scaling twice would give 80.
        assertEquals(20 * 2f, preview.getTextSize(), 0.01f);
    }

    @Test
    public void aReusedFontDialogReportsTheStyleLastSet() {
        FontSelectionDialog dialog = new FontSelectionDialog(editor);
        FontStyle[] chosen = new FontStyle[1];
        dialog.setEventListener((font, size, style) -> chosen[0] = style);
        // Two calls before show: only the second style must be reported.
        dialog.setFont(Font.createDefault(), 12, FontStyle.ITALICS);
        dialog.setFont(Font.createDefault(), 12, FontStyle.BOLD);
        dialog.show();
        TestMedia.ok(dialog);
        assertEquals(FontStyle.BOLD, chosen[0]);
    }

    @Test
    public void aFontFileGetsTheStyleAskedFor() throws Exception {
        // The font is copied from the test resources to a file because Font takes a file name.
        File file = File.createTempFile("Arvo", ".ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Regular.ttf")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Font arvo = new Font();
        arvo.family = "Arvo";
        arvo.filename = file.getAbsolutePath();
        assertEquals(Typeface.BOLD, FontManager.getInstance().getTypeface(arvo, FontStyle.BOLD).getStyle());
    }

    /** The wheel's items are the children of its inner LinearLayout. */
    private static View item(AlertDialog dialog, int wheel, int index) {
        // The wheel's first child is the LinearLayout whose children are the items.
        return ((ViewGroup) ((ViewGroup) dialog.findViewById(wheel)).getChildAt(0)).getChildAt(index);
    }
}
