/*
 * Holds every setting for watermarking one media file: the input and output names, a start–end
 * window inside the file's duration, the text and its font, colors, placement, effect and on/off
 * timing, a logo image with its size, placement and opacity, and a display size. The public
 * constructor fills in defaults, and the setters store values directly. The two position setters
 * also reset the matching alignment. The model crosses process or component boundaries as a
 * Parcelable, so writeToParcel and the private Parcel constructor must list the fields in exactly
 * the same order.
 */
package com.valbelia.watermark;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontManager;
import com.valbelia.baf.FontStyle;

public class WatermarkModel implements Parcelable {
    private String mInFilename;
    private String mOutFilename;
    private long mDuration;
    private long mStartTime;
    private long mEndTime;

    private TextParameter mTextParam;
    private Alignment mTextAlignment;
    private int mTextX, mTextY;
    private TextEffect mTextEffect;
    private boolean mTextFreq;
    private int mTextFreqInterval, mTextFreqDuration;

    private String mLogoFilename;
    private Rect mLogoRect;
    private int mLogoWidth, mLogoHeight;
    private Alignment mLogoAlignment;
    private int mLogoX, mLogoY;
    private float mLogoAlpha;

    private int mImageDisplayWidth, mImageDisplayHeight;

    /**
     * The end time starts equal to the duration, so the window covers the whole input until
     * setStartTime or setEndTime narrows it. The logo fields stay unset until a setLogo overload
     * is called.
     */
    public WatermarkModel(String inFile, long duration) {
        mInFilename = inFile;
        mDuration = duration;

        mStartTime = 0;
        mEndTime = duration;

        mTextParam = new TextParameter();
        mTextParam.singleLine = false;
        mTextParam.textJustification = TextJustification.LEFT;

        // Falls back to the "Default" font only when the first lookup returns null. If both
        // lookups return null, textFont stays null.
        mTextParam.textFont = FontManager.getInstance().getFont("Roboto Regular");
        if (mTextParam.textFont == null)
            mTextParam.textFont = FontManager.getInstance().getFont("Default");

        mTextParam.textSize = 8;

        mTextParam.textColor = Color.WHITE;
        // An ARGB color int: alpha 0x66 (102 of 255, about 40% opaque) over black, giving a
        // translucent dark box behind white text.
        mTextParam.bgColor = 0x66000000;
        mTextAlignment = new Alignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.CENTER);
        mTextEffect = TextEffect.NONE;
        mTextFreq = false;

        mLogoAlignment = new Alignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
        mLogoAlpha = 1;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Stored as given, with no check here against the end time or the duration. Callers keep 0 ≤
     * start ≤ end ≤ duration themselves.
     */
    public void setStartTime(long t) {
        mStartTime = t;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long t) {
        mEndTime = t;
    }

    public String getInFilename() {
        return mInFilename;
    }

    public void setOutFilename(String filename) {
        mOutFilename = filename;
    }
    public String getOutFilename() {
        return mOutFilename;
    }

    public String getText() {
        return mTextParam.text;
    }

    public void setText(String text) {
        mTextParam.text = text;
    }
    public boolean isTextSingleLine() {
        return mTextParam.singleLine;
    }

    public void setTextSingleLine(boolean flag) {
        mTextParam.singleLine = flag;
    }

    public TextJustification getTextJustification() {
        return mTextParam.textJustification;
    }

    public void setTextJustification(TextJustification justify) {
        mTextParam.textJustification = justify;
    }

    public Alignment getTextAlignment() {
        return mTextAlignment;
    }

    /**
     * Keeps the caller's Alignment object itself. A later setTextPosition changes that same object
     * in place.
     */
    public void setTextAlignment(Alignment align) {
        mTextAlignment = align;
    }

    public int getTextX() {
        return mTextX;
    }

    public int getTextY() {
        return mTextY;
    }

    /**
     * Storing explicit coordinates also switches both axes of the current text Alignment to NONE,
     * changing the object in place. A caller still holding that Alignment sees the change.
     */
    public void setTextPosition(int x, int y) {
        mTextX = x;
        mTextY = y;
        mTextAlignment.setHorizontalAlignment(Alignment.HorizontalAlignment.NONE, 0);
        mTextAlignment.setVerticalAlignment(Alignment.VerticalAlignment.NONE, 0);
    }

    public void setLogo(String filename, Rect rect, int width, int height) {
        mLogoFilename = filename;
        mLogoRect = rect;
        mLogoWidth = width;
        mLogoHeight = height;
    }

    /**
     * Takes the logo size from the rectangle. For example, Rect(10, 20, 110, 70) gives a width of
     * 100 and a height of 50.
     */
    public void setLogo(String filename, Rect rect) {
        setLogo(filename, rect, rect.width(), rect.height());
    }

    /**
     * Changes only the stored size, so it can differ from the logo rectangle given to setLogo.
     */
    public void setLogoSize(int width, int height) {
        mLogoWidth = width;
        mLogoHeight = height;
    }

    public String getLogoFilename() {
        return mLogoFilename;
    }

    public Rect getLogoRect() {
        return mLogoRect;
    }

    public int getLogoWidth() {
        return mLogoWidth;
    }

    public int getLogoHeight() {
        return mLogoHeight;
    }

    public Alignment getLogoAlignment() {
        return mLogoAlignment;
    }

    public void setLogoAlignment(Alignment align) {
        mLogoAlignment = align;
    }

    public int getLogoX() {
        return mLogoX;
    }

    public int getLogoY() {
        return mLogoY;
    }

    /**
     * Works like setTextPosition, but on the logo Alignment, which is likewise changed in place on
     * both axes.
     */
    public void setLogoPosition(int x, int y) {
        mLogoX = x;
        mLogoY = y;
        mLogoAlignment.setHorizontalAlignment(Alignment.HorizontalAlignment.NONE, 0);
        mLogoAlignment.setVerticalAlignment(Alignment.VerticalAlignment.NONE, 0);
    }

    public float getLogoAlpha() {
        return mLogoAlpha;
    }

    public void setLogoAlpha(float alpha) {
        mLogoAlpha = alpha;
    }

    public Font getTextFont() {
        return mTextParam.textFont;
    }

    public FontStyle getTextStyle() {
        return mTextParam.textStyle;
    }

    public int getTextSize() {
        return mTextParam.textSize;
    }

    /**
     * Replaces font, style and size together. setTextSize changes only the size and keeps the font
     * and style.
     */
    public void setFont(Font typeFace, int size, FontStyle style) {
        mTextParam.textFont = typeFace;
        mTextParam.textStyle = style;
        mTextParam.textSize = size;
    }

    public void setTextSize(int size) {
        mTextParam.textSize = size;
    }

    public int getTextColor() {
        return mTextParam.textColor;
    }

    public void setTextColor(int color) {
        mTextParam.textColor = color;
    }

    public int getBGColor() {
        return mTextParam.bgColor;
    }

    public void setBGColor(int color) {
        mTextParam.bgColor = color;
    }

    public TextEffect getTextEffect() {
        return mTextEffect;
    }

    public void setTextEffect(TextEffect effect) {
        mTextEffect = effect;
    }

    public boolean isTextFreqEnabled() {
        return mTextFreq;
    }

    public int getTextFreqInterval() {
        return mTextFreqInterval;
    }

    public int getTextFreqDuration() {
        return mTextFreqDuration;
    }

    /**
     * The interval and duration are stored even when the feature is off, so turning it back on
     * with the same values restores the old timing.
     */
    public void setTextFreq(boolean on, int interval, int duration) {
        mTextFreq = on;
        mTextFreqInterval = interval;
        mTextFreqDuration = duration;
    }

    /**
     * Returns the live TextParameter rather than a copy. Edits made through it show up in the text
     * getters and in what writeToParcel writes.
     */
    public TextParameter getTextParameter() {
        return mTextParam;
    }

    public void setImageDisplaySize(int width, int height) {
        mImageDisplayWidth = width;
        mImageDisplayHeight = height;
    }

    public int getImageDisplayWidth() {
        return mImageDisplayWidth;
    }

    public int getImageDisplayHeight() {
        return mImageDisplayHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order: common, text, logo, then display size. Any field added
     * here needs a read at the same position in the Parcel constructor, or every later read is
     * shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Common properties
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeLong(mDuration);
        dest.writeString(mInFilename);
        dest.writeString(mOutFilename);

        // Text properties
        dest.writeParcelable(mTextParam, flags);
        dest.writeParcelable(mTextAlignment, flags);
        dest.writeInt(mTextX);
        dest.writeInt(mTextY);
        // The effect is written as its int value and rebuilt with TextEffect.fromInt, so those two
        // conversions must agree.
        dest.writeInt(mTextEffect.intValue());
        // A single boolean is written as a one-element array. The reader must pass an array of the
        // same length, or readBooleanArray fails.
        dest.writeBooleanArray(new boolean[] {mTextFreq});
        dest.writeInt(mTextFreqInterval);
        dest.writeInt(mTextFreqDuration);

        // Logo properties
        dest.writeParcelable(mLogoAlignment, flags);
        dest.writeInt(mLogoX);
        dest.writeInt(mLogoY);
        dest.writeFloat(mLogoAlpha);

        dest.writeString(mLogoFilename);
        // mLogoRect is null when no logo was set. writeParcelable records the null, and
        // readParcelable then returns null.
        dest.writeParcelable(mLogoRect, flags);
        dest.writeInt(mLogoWidth);
        dest.writeInt(mLogoHeight);

        dest.writeInt(mImageDisplayWidth);
        dest.writeInt(mImageDisplayHeight);
    }

    /**
     * Mirrors writeToParcel read for read. It does not run the public constructor, so no defaults
     * are applied and every field comes from the Parcel.
     */
    private WatermarkModel(Parcel in) {
        // Common properties
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mDuration = in.readLong();
        mInFilename = in.readString();
        mOutFilename = in.readString();

        // Text properties
        mTextParam = in.readParcelable(TextParameter.class.getClassLoader());
        mTextAlignment = in.readParcelable(Alignment.class.getClassLoader());
        mTextX = in.readInt();
        mTextY = in.readInt();
        mTextEffect = TextEffect.fromInt(in.readInt());
        {
            // The array is sized 1 to match the one-element array written for mTextFreq.
            boolean[] val = new boolean[1];
            in.readBooleanArray(val);
            mTextFreq = val[0];
        }
        mTextFreqInterval = in.readInt();
        mTextFreqDuration = in.readInt();

        // Logo properties
        mLogoAlignment = in.readParcelable(Alignment.class.getClassLoader());
        mLogoX = in.readInt();
        mLogoY = in.readInt();
        mLogoAlpha = in.readFloat();

        mLogoFilename = in.readString();
        mLogoRect = in.readParcelable(Rect.class.getClassLoader());
        mLogoWidth = in.readInt();
        mLogoHeight = in.readInt();

        mImageDisplayWidth = in.readInt();
        mImageDisplayHeight = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances. newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<WatermarkModel> CREATOR = new Parcelable.Creator<WatermarkModel>() {
        public WatermarkModel createFromParcel(Parcel in) {
            return new WatermarkModel(in);
        }

        public WatermarkModel[] newArray(int size) {
            return new WatermarkModel[size];
        }
    };
}
