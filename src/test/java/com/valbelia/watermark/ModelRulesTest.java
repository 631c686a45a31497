/*
 * Checks model and layout rules outside the editor's flows: a WatermarkModel written to a Parcel
 * and read back through CREATOR, PositionUtils alignment and clamping of a 100x50 view inside a
 * bound, and the order RecentlyUsedImages keeps. The layout helper measures and lays out the
 * 1000x800 parent after each PositionUtils call, so the view's edges show what the call set. The
 * alignment and clamping tests share the bound (20, 30, 980, 770), which leaves 20 px margins left
 * and right and 30 px top and bottom.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontStyle;
import com.valbelia.watermark.Alignment.HorizontalAlignment;
import com.valbelia.watermark.Alignment.VerticalAlignment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * The application context, shared by the recent-images calls and the views built here.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void modelSurvivesTheParcelToTheProcessScreen() {
        WatermarkModel model = new WatermarkModel("/sdcard/Movies/in.mp4", 9000);
        model.setStartTime(1000);
        model.setEndTime(8000);
        model.setOutFilename("/sdcard/Movies/out.mp4");
        model.setText("Hello");
        model.setTextSingleLine(true);
        model.setTextJustification(TextJustification.RIGHT);
        model.setFont(Font.createDefault(), 20, FontStyle.BOLD);
        model.setTextColor(0xFF112233);
        model.setBGColor(0x44556677);
        model.setTextPosition(11, 12);
        model.setTextAlignment(align("LEFT", "BOTTOM", 5, 6));
        model.setTextEffect(TextEffect.BLINK);
        model.setTextFreq(true, 3, 4);
        model.setLogo("/sdcard/Pictures/logo.png", new Rect(1, 2, 31, 42), 60, 80);
        model.setLogoPosition(13, 14);
        model.setLogoAlignment(align("CENTER", "TOP", 7, 8));
        model.setLogoAlpha(0.7f);
        model.setImageDisplaySize(640, 360);

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds to the start, as writing left the position after the data and reading from there
        // would start past it.
        parcel.setDataPosition(0);
        WatermarkModel copy = WatermarkModel.CREATOR.createFromParcel(parcel);

        // Compares every getter of the two models, as listed in fields.
        assertEquals(fields(model), fields(copy));
        // Also pins the read-back values themselves, which equality between the two models cannot
        // do on its own; Font.createDefault reports the family Default.
        assertEquals(Arrays.asList(1000L, 8000L, "/sdcard/Movies/out.mp4", "Hello", "Default", 20,
                "LEFT BOTTOM 5 6", "CENTER TOP 7 8", new Rect(1, 2, 31, 42), 0.7f),
                Arrays.asList(copy.getStartTime(), copy.getEndTime(), copy.getOutFilename(),
                        copy.getText(), copy.getTextFont().family, copy.getTextSize(),
                        text(copy.getTextAlignment()), text(copy.getLogoAlignment()),
                        copy.getLogoRect(), copy.getLogoAlpha()));
    }

    @Test
    public void alignmentPlacesTheViewWithPaddingOnTheAlignedSide() {
        Rect bound = new Rect(20, 30, 980, 770);
        View view = viewIn1000x800();

        PositionUtils.setAlignment(view, bound, align("LEFT", "BOTTOM", 10, 5));
        // LEFT puts the left edge at 20 + 10 = 30 and BOTTOM the bottom edge at 770 - 5 = 765, so
        // the 100x50 view spans 30..130 by 715..765.
        assertEquals(new Rect(30, 800 - 35 - 50, 130, 800 - 35), layout(view));

        // NONE keeps the other axis where it was.
        PositionUtils.setAlignment(view, bound, align("RIGHT", "NONE", 10, 99));
        // RIGHT gives a right edge of 980 - 10 = 970; the vertical padding 99 is unused and the
        // view keeps 715..765.
        assertEquals(new Rect(1000 - 30 - 100, 715, 1000 - 30, 765), layout(view));

        PositionUtils.setAlignment(view, bound, align("CENTER", "CENTER", 10, 5));
        // CENTER ignores the padding: the bound's centre (500, 400) gives 450..550 by 375..425.
        assertEquals(new Rect(450, 375, 550, 425), layout(view));

        PositionUtils.setAlignment(view, bound, align("NONE", "TOP", 99, 5));
        // TOP gives a top edge of 30 + 5 = 35, while NONE keeps the centred 450..550 and its
        // padding 99 is unused.
        assertEquals(new Rect(450, 35, 550, 85), layout(view));
    }

    @Test
    public void positionIsClampedToTheBoundOnEverySide() {
        Rect bound = new Rect(20, 30, 980, 770);
        View view = viewIn1000x800();
        // Lays the view out once first, so it already has its 100x50 size when setPosition clamps
        // with it.
        layout(view);

        PositionUtils.setPosition(view, bound, 2000f, -100f);
        // x 2000 is cut so the right edge sits at 980, giving left 880; y -100 rises to the
        // bound's top, 30.
        assertEquals(new Rect(880, 30, 980, 80), layout(view));

        PositionUtils.setPosition(view, bound, -50f, 5000f);
        // x -50 rises to the bound's left, 20; y 5000 is cut so the bottom sits at 770, giving top
        // 720.
        assertEquals(new Rect(20, 720, 120, 770), layout(view));

        PositionUtils.setPosition(view, bound, 300.6f, 400f);
        // Inside the bound the fraction is dropped, not rounded: 300.6 gives 300.
        assertEquals(new Rect(300, 400, 400, 450), layout(view));
    }

    @Test
    public void recentImagesAreNewestFirstWithoutDuplicatesAndAtMostThree() {
        RecentlyUsedImages.addImage(mContext, 1, "a.png");
        RecentlyUsedImages.addImage(mContext, 2, "b.png");
        RecentlyUsedImages.addImage(mContext, 3, "c.png");
        assertEquals("3:c.png 2:b.png 1:a.png", recent());

        RecentlyUsedImages.addImage(mContext, 1, "a.png");
        // An id already in the list adds nothing and does not move it to the front.
        assertEquals("3:c.png 2:b.png 1:a.png", recent());

        RecentlyUsedImages.addImage(mContext, 4, "d.png");
        // A fourth id goes first and the oldest, a.png, falls off, keeping three.
        assertEquals("4:d.png 3:c.png 2:b.png", recent());
    }

    private String recent() {
        List<String> items = new ArrayList<>();
        for (RecentlyUsedImages.ImageInfo info
                : RecentlyUsedImages.getRecentlyUsedImages(mContext)) {
            // Each entry as id:filename, in list order.
            items.add(info.id + ":" + info.filename);
        }
        return String.join(" ", items);
    }

    private static List<Object> fields(WatermarkModel m) {
        // The font is compared through its fields rather than as one object.
        Font f = m.getTextFont();
        return Arrays.asList(m.getStartTime(), m.getEndTime(), m.getDuration(), m.getInFilename(),
                m.getOutFilename(), m.getText(), m.isTextSingleLine(), m.getTextJustification(),
                f.family, f.filename, f.stylesSupported, m.getTextStyle(), m.getTextSize(),
                m.getTextColor(), m.getBGColor(), text(m.getTextAlignment()), m.getTextX(),
                m.getTextY(), m.getTextEffect(), m.isTextFreqEnabled(), m.getTextFreqInterval(),
                m.getTextFreqDuration(), m.getLogoFilename(), m.getLogoRect(), m.getLogoWidth(),
                m.getLogoHeight(), text(m.getLogoAlignment()), m.getLogoX(), m.getLogoY(),
                m.getLogoAlpha(), m.getImageDisplayWidth(), m.getImageDisplayHeight());
    }

    /**
     * Builds an Alignment from enum names so cases read as strings; valueOf throws for a name not
     * in the enum.
     */
    private static Alignment align(String h, String v, int hpad, int vpad) {
        return new Alignment(HorizontalAlignment.valueOf(h), VerticalAlignment.valueOf(v),
                hpad, vpad);
    }

    /**
     * Spells an Alignment out as text so two of them compare by value in assertions.
     */
    private static String text(Alignment a) {
        return a.getHorizontalAlignment() + " " + a.getVerticalAlignment() + " "
                + a.getHorizontalPadding() + " " + a.getVerticalPadding();
    }

    /** A 100x50 view in a 1000x800 RelativeLayout. */
    private View viewIn1000x800() {
        RelativeLayout parent = new RelativeLayout(mContext);
        View view = new View(mContext);
        parent.addView(view, new RelativeLayout.LayoutParams(100, 50));
        return view;
    }

    private static Rect layout(View view) {
        View parent = (View) view.getParent();
        // Measures the parent at exactly 1000x800 and lays it out at the origin, so the view is
        // placed by the layout params PositionUtils set.
        parent.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(800, EXACTLY));
        parent.layout(0, 0, 1000, 800);
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
