/*
 * Lays out a horizontally scrolling strip of menu buttons and forwards each tap to one
 * EventListener callback. When inflation finishes, setupView looks up twelve child buttons, hides
 * four of them, and gives the rest captions, top icons and click handlers. It also makes two
 * swatch bitmaps for the text colour and the text background colour. The owner uses setTextFont,
 * setTextColor and setTextBGColor to show the current settings on the buttons; the colour setters
 * repaint the swatch bitmaps and set them again as drawables. All of this needs the view to be
 * inflated from a layout that holds these button ids.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontManager;
import com.valbelia.baf.FontStyle;
import com.valbelia.baf.Utils;

class ConfigMenuView extends HorizontalScrollView implements
        View.OnClickListener {
    /**
     * These stay null until setupView runs from onFinishInflate. A ConfigMenuView built in code
     * without inflation never fills them.
     */
    private Button mBtnEditText;
    private Button mBtnAlignText;
    private Button mBtnTextFont;
    private Button mBtnTextColor;
    private Button mBtnTextBGColor;
    private Button mBtnTextEffects;
    private Button mBtnTextFreq;
    private Button mBtnSelectLogo;
    private Button mBtnAlignLogo;
    private Button mBtnLogoTransparency;
    private Button mBtnLogoEffects;
    private Button mBtnLogoFreq;

    /**
     * Each swatch bitmap is kept with its canvas, so a later colour change repaints the same
     * bitmap instead of making a new one.
     */
    private Bitmap mTextColorBitmap;
    private Canvas mTextColorCanvas;
    private Bitmap mTextBGColorBitmap;
    private Canvas mTextBGColorCanvas;

    /**
     * There is one callback for each menu button. The four hidden buttons still have callbacks,
     * but a GONE view receives no taps.
     */
    public interface EventListener {
        public void onEditText();

        public void onAlignText();

        public void onTextFont();

        public void onTextColor();

        public void onTextBGColor();

        public void onTextEffects();

        public void onTextFreq();

        public void onSelectLogo();

        public void onAlignLogo();

        public void onLogoTransparency();

        public void onLogoEffects();

        public void onLogoFreq();
    }

    private EventListener mListener;

    public ConfigMenuView(Context context) {
        super(context);
        init();
    }

    public ConfigMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfigMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    private void init() {

    }

    /**
     * Child views from the layout are attached only once inflation finishes, so the button lookup
     * happens here and not in the constructors.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    private void setupView() {
        //
        // Find button views
        //
        mBtnEditText = (Button) findViewById(R.id.edit_text);
        mBtnAlignText = (Button) findViewById(R.id.align_text);
        mBtnTextFont = (Button) findViewById(R.id.text_font);
        mBtnTextColor = (Button) findViewById(R.id.text_color);
        mBtnTextBGColor = (Button) findViewById(R.id.text_bg_color);
        mBtnTextEffects = (Button) findViewById(R.id.text_effects);
        mBtnTextFreq = (Button) findViewById(R.id.text_freq);
        mBtnSelectLogo = (Button) findViewById(R.id.select_logo);
        mBtnAlignLogo = (Button) findViewById(R.id.align_logo);
        mBtnLogoTransparency = (Button) findViewById(R.id.logo_transparency);
        mBtnLogoEffects = (Button) findViewById(R.id.logo_effects);
        mBtnLogoFreq = (Button) findViewById(R.id.logo_freq);

        // These four are hidden but still get captions and click handlers below, so showing one
        // again needs only a visibility change.
        mBtnTextEffects.setVisibility(View.GONE);
        mBtnTextFreq.setVisibility(View.GONE);
        mBtnLogoEffects.setVisibility(View.GONE);
        mBtnLogoFreq.setVisibility(View.GONE);

        //
        // Set captions
        //
        mBtnEditText.setText(R.string.menu_edit_text);
        mBtnAlignText.setText(R.string.menu_align_text);
        mBtnTextFont.setText(R.string.menu_text_font);
        mBtnTextColor.setText(R.string.menu_text_color);
        mBtnTextBGColor.setText(R.string.menu_text_bg_color);
        mBtnTextEffects.setText(R.string.menu_text_effects);
        mBtnTextFreq.setText(R.string.menu_text_freq);
        mBtnSelectLogo.setText(R.string.menu_select_logo);
        mBtnAlignLogo.setText(R.string.menu_align_logo);
        mBtnLogoTransparency.setText(R.string.menu_logo_transparency);
        mBtnLogoEffects.setText(R.string.menu_logo_effects);
        mBtnLogoFreq.setText(R.string.menu_logo_freq);

        //
        // Set Drawables
        //
        setDrawableTop(mBtnEditText, R.drawable.edit_text);
        setDrawableTop(mBtnAlignText, R.drawable.align_text);
        setDrawableTop(mBtnSelectLogo, R.drawable.select_logo);
        setDrawableTop(mBtnAlignLogo, R.drawable.align_logo);
        setDrawableTop(mBtnLogoTransparency, R.drawable.transparency);
        setDrawableTop(mBtnTextFont, R.drawable.text_font);

        int colorBitmapWidth, colorBitmapHeight;

        // The pixel width and height are computed separately from the same value, 32, one per
        // axis.
        colorBitmapWidth = Utils.getXPX(getContext(), 32);
        colorBitmapHeight = Utils.getYPX(getContext(), 32);

        //
        // Setup Text Color Button
        //
        mTextColorBitmap = Bitmap.createBitmap(colorBitmapWidth, colorBitmapHeight,
                Bitmap.Config.ARGB_8888);
        mTextColorCanvas = new Canvas(mTextColorBitmap);
        // The first swatches are opaque white for the text and 0x66000000 for the background,
        // which is black with alpha 0x66 (102 of 255, about 40%).
        mTextColorCanvas.drawColor(Color.WHITE);
        mTextBGColorBitmap = Bitmap.createBitmap(colorBitmapWidth, colorBitmapHeight,
                Bitmap.Config.ARGB_8888);
        mTextBGColorCanvas = new Canvas(mTextBGColorBitmap);
        mTextBGColorCanvas.drawColor(0x66000000);

        setDrawableTop(mBtnTextColor, mTextColorBitmap);
        setDrawableTop(mBtnTextBGColor, mTextBGColorBitmap);

        mBtnEditText.setOnClickListener(this);
        mBtnAlignText.setOnClickListener(this);
        mBtnTextFont.setOnClickListener(this);
        mBtnTextColor.setOnClickListener(this);
        mBtnTextBGColor.setOnClickListener(this);
        mBtnTextEffects.setOnClickListener(this);
        mBtnTextFreq.setOnClickListener(this);
        mBtnSelectLogo.setOnClickListener(this);
        mBtnAlignLogo.setOnClickListener(this);
        mBtnLogoTransparency.setOnClickListener(this);
        mBtnLogoEffects.setOnClickListener(this);
        mBtnLogoFreq.setOnClickListener(this);
    }

    /**
     * Shows the chosen typeface on the button itself when FontManager returns one; otherwise the
     * previous typeface stays. The caption is the font_letters text plus the size, so size 24
     * gives that text followed by " - 24".
     */
    public void setTextFont(Font font, int size, FontStyle style) {
        FontManager fontMgr = FontManager.getInstance();
        Typeface tf = fontMgr.getTypeface(font, style);

        if (tf != null) {
            mBtnTextFont.setTypeface(tf);
        }

        String s = getContext().getResources().getString(R.string.font_letters);
        String str = String.format("%s - %d", s, size);
        mBtnTextFont.setText(str);
    }

    public void setTextColor(int color) {
        // SRC replaces the previous swatch, so a translucent colour shows as itself instead of
        // blending with it.
        mTextColorCanvas.drawColor(color, PorterDuff.Mode.SRC);
        setDrawableTop(mBtnTextColor, mTextColorBitmap);
    }

    /**
     * Repaints and sets the background swatch the same way setTextColor does the text swatch,
     * wrapping the redrawn bitmap in a new drawable on the button.
     */
    public void setTextBGColor(int color) {
        mTextBGColorCanvas.drawColor(color, PorterDuff.Mode.SRC);
        setDrawableTop(mBtnTextBGColor, mTextBGColorBitmap);
    }

    /**
     * Compares the tapped view's id with each button's id in turn and calls the matching callback;
     * an id that matches none does nothing. A listener must have been set first.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == mBtnEditText.getId()) {
            mListener.onEditText();
        } else if (view.getId() == mBtnAlignText.getId()) {
            mListener.onAlignText();
        } else if (view.getId() == mBtnTextFont.getId()) {
            mListener.onTextFont();
        } else if (view.getId() == mBtnTextColor.getId()) {
            mListener.onTextColor();
        } else if (view.getId() == mBtnTextBGColor.getId()) {
            mListener.onTextBGColor();
        } else if (view.getId() == mBtnTextEffects.getId()) {
            mListener.onTextEffects();
        } else if (view.getId() == mBtnTextFreq.getId()) {
            mListener.onTextFreq();
        } else if (view.getId() == mBtnSelectLogo.getId()) {
            mListener.onSelectLogo();
        } else if (view.getId() == mBtnAlignLogo.getId()) {
            mListener.onAlignLogo();
        } else if (view.getId() == mBtnLogoTransparency.getId()) {
            mListener.onLogoTransparency();
        } else if (view.getId() == mBtnLogoEffects.getId()) {
            mListener.onLogoEffects();
        } else if (view.getId() == mBtnLogoFreq.getId()) {
            mListener.onLogoFreq();
        }
    }

    /**
     * Wraps the bitmap in a BitmapDrawable with this view's resources, so density scaling applies,
     * and places it above the button text at its intrinsic size. The null checks only log and do
     * not stop the call.
     */
    private void setDrawableTop(Button btn, Bitmap bmp) {
        Logger.d("Inside setDrawableTop");

        if (bmp == null) {
            Logger.d("Inside setDrawableTop bmp is null");
        }

        BitmapDrawable d = new BitmapDrawable(getContext().getResources(), bmp);

        if (d == null) {
            Logger.d("Inside setDrawableTop d is null");
        }

        btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    /**
     * Resource-id version; a 0 in the other three positions means no drawable there.
     */
    private void setDrawableTop(Button btn, int res) {
        btn.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
    }
}
