/*
 * Lays out the watermark editor and relays its controls to one EventListener. After inflation,
 * setupView finds the child views and wires up the range bar, the two time entries, the play and
 * watermark buttons and the progress bar, and handleStartTimeChange and handleEndTimeChange keep
 * the start and end times in step. The first setThumbnail waits for a pre-draw pass to measure
 * where the image shows, sizes the black bars around it, bounds the text and logo to it and
 * reports it through onViewReady. setPlayingState switches between the thumbnail with its trim
 * controls and the video surface with a progress bar and clock.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbelia.baf.FilenameInputDialog;
import com.valbelia.baf.Font;
import com.valbelia.baf.FontStyle;
import com.valbelia.widget.RangeSeekBar;
import com.valbelia.widget.TimeEntryView;

/**
 * View containing all screen components except menu bar
 */
class WatermarkView extends LinearLayout implements
        RangeSeekBar.OnRangeSeekBarChangeListener,
        View.OnClickListener,
        FilenameInputDialog.EventListener,
        WatermarkTextView.EventListener,
        LogoView.EventListener,
        SeekBar.OnSeekBarChangeListener
{
    /**
     * True until the first setThumbnail call, so the pre-draw layout pass runs only once for each
     * view instance.
     */
    private boolean mFirstTime;
    /**
     * Holds the state last passed to setPlayingState; onClick reads it to choose between starting
     * and stopping playback.
     */
    private boolean mPlaying;
    private ImageView mThumbnail;
    private View mLeftBlack;
    private View mRightBlack;
    private View mTopBlack;
    private View mBottomBlack;
    private RangeSeekBar mRangeSeek;
    private SeekBar mPlayerSeek;
    private TextView mPlayTime;
    private WatermarkTextView mText;
    private LogoView mLogo;
    /**
     * Receives every user action and the onViewReady callback; set it before the first thumbnail
     * is drawn and before any input arrives.
     */
    private EventListener mListener;
    private Button mBtnWatermark;
    private TextureView mVideoSurface;
    private ConfigMenuView mConfigMenu;
    private TimeEntryView mStartTimeView;
    private TimeEntryView mEndTimeView;
    private ImageButton mBtnPlayer;

    /**
     * Callbacks the hosting screen implements; times use the same units passed to setDuration, and
     * onSeek gets a fraction of the selected range from 0 to 1.
     */
    public interface EventListener
    {
        public void onViewReady(Rect thumbnailBound);
        public void onStartTimeChanged(long start);
        public void onEndTimeChanged(long end);
        public void onEditText();
        public void onWatermark();
        public void onSeek(double progress);
        public void onStartPlayback();
        public void onStopPlayback();
        public void onFilenameInputCancelled();
        public void onFilenameInputDone(String filename);
        public void onTextPositionChanged(int left, int top);
        public void onLogoPositionChanged(int left, int top);
        public void onLogoResize(int width, int height);
        public void onSelectLogo();
    }

    public WatermarkView(Context context) {
        super(context);
        init();
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors; child views are not looked up here because they exist only
     * after inflation, in onFinishInflate.
     */
    private void init() {
        mFirstTime = true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Call this only after inflation, since mConfigMenu is assigned in setupView.
     */
    public void setConfigMenuEventListener(ConfigMenuView.EventListener l) {
        mConfigMenu.setEventListener(l);
    }

    /**
     * Sets the range bar and both time entries to the clip length and moves the end marker to that
     * length, so the whole clip starts selected up to its end.
     */
    public void setDuration(long duration) {
        mRangeSeek.setMaxValue(duration);
        mStartTimeView.setMaxTime(duration);
        mEndTimeView.setMaxTime(duration);
        mEndTimeView.setTime(duration);
    }

    public void setThumbnail(Bitmap bmp) {
        mThumbnail.setImageBitmap(bmp);
        // The pre-draw listener is attached only for the first bitmap; later bitmaps reuse the
        // bounds computed from the first one.
        if (mFirstTime) {
            mFirstTime = false;
            mThumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs before the first draw, when the ImageView already has its size and
                    // image matrix, which computeThumbnailBound needs.
                    Rect rect = computeThumbnailBound();
                    // The left and right bars both take the horizontal offset as their width, and
                    // the top and bottom bars take the vertical offset as their height, covering
                    // the area around the centred image.
                    RelativeLayout.LayoutParams
                        lparams = new RelativeLayout.LayoutParams(rect.left, RelativeLayout.LayoutParams.MATCH_PARENT),
                        rparams = new RelativeLayout.LayoutParams(rect.left, RelativeLayout.LayoutParams.MATCH_PARENT),
                        tparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rect.top),
                        bparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rect.top);
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    bparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    mLeftBlack.setLayoutParams(lparams);
                    mRightBlack.setLayoutParams(rparams);
                    mTopBlack.setLayoutParams(tparams);
                    mBottomBlack.setLayoutParams(bparams);

                    // The text and the logo both receive the displayed image rect as their bound.
                    mText.setParentBound(rect);
                    mLogo.setParentBound(rect);

                    mListener.onViewReady(rect);
                    // Removed after one pass so the layout and onViewReady are not repeated on
                    // every frame; returning true lets this draw go ahead.
                    mThumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    public void hideText()
    {
        mText.setVisibility(GONE);
    }

    public void showText()
    {
        mText.setVisibility(VISIBLE);
    }

    public void hideLogo()
    {
        mLogo.setVisibility(GONE);
    }

    public void showLogo()
    {
        mLogo.setVisibility(VISIBLE);
    }

    public void enableLogoFrame(boolean enable)
    {
        mLogo.enableFrame(enable);
    }

    public void setPlayingState(boolean playing) {
        mPlaying = playing;

        // Playing swaps the thumbnail and range bar for the video surface, progress bar and clock,
        // and disables the trim entries and the watermark button so the range cannot change during
        // playback.
        if(mPlaying) {
            mBtnPlayer.setImageResource(R.drawable.stop);
            mRangeSeek.setVisibility(GONE);
            mPlayerSeek.setVisibility(VISIBLE);
            mPlayTime.setVisibility(VISIBLE);
            mThumbnail.setVisibility(GONE);
            mVideoSurface.setVisibility(VISIBLE);
            mStartTimeView.setEnabled(false);
            mEndTimeView.setEnabled(false);
            mBtnWatermark.setEnabled(false);
        } else {
            mBtnPlayer.setImageResource(R.drawable.play);
            mRangeSeek.setVisibility(VISIBLE);
            mPlayerSeek.setVisibility(GONE);
            mPlayTime.setVisibility(GONE);
            mVideoSurface.setVisibility(GONE);
            mThumbnail.setVisibility(VISIBLE);

            // Stopping also makes the time entries and the config menu visible again, whatever had
            // hidden them.
            mStartTimeView.setVisibility(VISIBLE);
            mEndTimeView.setVisibility(VISIBLE);
            mConfigMenu.setVisibility(VISIBLE);
            mStartTimeView.setEnabled(true);
            mEndTimeView.setEnabled(true);
            mBtnWatermark.setEnabled(true);
        }
    }

    public void disablePlaybackOption() {
        mBtnPlayer.setVisibility(GONE);
    }

    /**
     * Formats the clock as mm:ss and adds hours only when they are nonzero: 3725 s gives hr 1, min
     * 2, sec 5, shown as 01:02:05.
     */
    public void setPlayTime(int time_seconds, long start_seconds, long end_seconds) {
        int hr = time_seconds / 3600;
        int min = (time_seconds - hr*3600) / 60;
        int sec = time_seconds - hr*3600 - min*60;
        String timeStr;
        if(hr > 0)
            timeStr = String.format("%02d:%02d:%02d", hr, min, sec);
        else
            timeStr = String.format("%02d:%02d", min, sec);

        // Progress is measured against the selected range, not the whole clip: start 10, end 110
        // and time 60 give 50/100 = 0.5, which sets the seek bar to 50.
        double duration = end_seconds - start_seconds;
        double pos = time_seconds - start_seconds;
        double progress = pos / duration;

        mPlayTime.setText(timeStr);
        mPlayerSeek.setProgress((int)(100 * progress));
    }

    public void showMessage(String msg)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setMessage(msg);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int i) {
                // do nothing
            }
        });
        b.create().show();
    }

    /**
     * Shows the message to the user, and prints the stack trace only when an exception is given.
     */
    public void showError(String errorMessage, Exception e)
    {
        showMessage(errorMessage);
        if(e != null)
            e.printStackTrace();
    }

    public void showError(Exception e)
    {
        showError(getResources().getString(R.string.unk_error), e);
    }

    /**
     * The result comes back through onFilenameInputDone or onFilenameInputCancelled on this view,
     * which pass it on to mListener.
     */
    public void showFilenameInputDialog(String filename)
    {
        FilenameInputDialog dialog = new FilenameInputDialog(getContext());
        dialog.setEventListener(this);
        dialog.setBaseFilename(filename);
        dialog.show();
    }

    public void setLogo(Bitmap bmp) {
        mLogo.setLogo(bmp);
    }

    public void setLogoAlpha(float alpha)
    {
        mLogo.setAlpha(alpha);
    }

    private void setupView()
    {
        mThumbnail = (ImageView) findViewById(R.id.img);
        mLeftBlack = findViewById(R.id.left_black);
        mRightBlack = findViewById(R.id.right_black);
        mTopBlack = findViewById(R.id.top_black);
        mBottomBlack = findViewById(R.id.bottom_black);
        mVideoSurface = (TextureView) findViewById(R.id.video);
        mStartTimeView = (TimeEntryView)findViewById(R.id.start_time);
        mEndTimeView = (TimeEntryView)findViewById(R.id.end_time);
        mBtnPlayer = (ImageButton)findViewById(R.id.player_btn);
        mBtnWatermark = (Button)findViewById(R.id.watermark);
        mRangeSeek = (RangeSeekBar) findViewById(R.id.seek);
        mPlayerSeek = (SeekBar)findViewById(R.id.player_seek);
        mConfigMenu = (ConfigMenuView) findViewById(R.id.config_menu);
        mLogo = (LogoView)findViewById(R.id.logo);

        // The range stays 0 to 1 until setDuration supplies the clip length; notifying while
        // dragging keeps the time entries in step during a drag.
        mRangeSeek.setMinValue(0L);
        mRangeSeek.setMaxValue(1L);
        mRangeSeek.setNotifyWhileDragging(true);
        mRangeSeek.setOnRangeSeekBarChangeListener(this);
        mPlayerSeek.setOnSeekBarChangeListener(this);

        mStartTimeView.setTitle(R.string.select_start_time);
        mStartTimeView.setLabel(R.string.start_time);
        mStartTimeView.setMaxTime(1L);
        // Times typed in the time dialogs go through the same handlers as moves of the range bar,
        // so both controls and the listener stay in step.
        mStartTimeView.setTimeChangeListener(new TimeEntryView.TimeChangeListener() {
            @Override
            public void onTimeChanged(TimeEntryView view, long time) {
                handleStartTimeChange(time);
            }
        });

        mEndTimeView.setTitle(R.string.select_end_time);
        mEndTimeView.setLabel(R.string.end_time);
        mEndTimeView.setMaxTime(1L);
        mEndTimeView.setTime(1L);
        mEndTimeView.setTimeChangeListener(new TimeEntryView.TimeChangeListener() {
            @Override
            public void onTimeChanged(TimeEntryView view, long time) {
                handleEndTimeChange(time);
            }
        });

        mBtnPlayer.setOnClickListener(this);
        mBtnWatermark.setOnClickListener(this);
        mPlayTime = (TextView)findViewById(R.id.play_time);
        mPlayTime.setVisibility(GONE);

        mText = (WatermarkTextView)findViewById(R.id.text);
        mText.setEventListener(this);
        mText.setSelected(true);
        mLogo.setEventListener(this);
    }

    public TextureView getVideoSurface()
    {
        return mVideoSurface;
    }

    public void setText(String text, boolean singleLine, TextJustification justification)
    {
        mText.setText(text, singleLine, justification);
    }

    public void setTextAlignment(Alignment alignment)
    {
        mText.setAlignment(alignment);
    }

    public void setLogoAlignment(Alignment alignment)
    {
        mLogo.setAlignment(alignment);
    }

    public void setFont(Font font, int size, FontStyle fontStyle)
    {
        mText.setFont(font, size, fontStyle);
        mConfigMenu.setTextFont(font, size, fontStyle);
    }

    public void setTextColor(int color)
    {
        mText.setTextColor(color);
        mConfigMenu.setTextColor(color);
    }

    public void setTextBGColor(int color)
    {
        mText.setBackgroundColor(color);
        mConfigMenu.setTextBGColor(color);
    }

    public void setTextEffect(TextEffect effect) {
        mText.setTextEffect(effect);
    }

    /**
     * Single path for a new start time from either control: it updates the entry, then the range
     * bar's left thumb, then the listener.
     */
    private void handleStartTimeChange(long time) {
        mStartTimeView.setTime(time);
        mRangeSeek.setSelectedMinValue(time);
        mListener.onStartTimeChanged(time);
    }

    private void handleEndTimeChange(long time) {
        mEndTimeView.setTime(time);
        mRangeSeek.setSelectedMaxValue(time);
        mListener.onEndTimeChanged(time);
    }

    public void onRangeSeekBarMinValueChanged(RangeSeekBar bar, long minValue) {
        handleStartTimeChange(minValue);
    }

    public void onRangeSeekBarMaxValueChanged(RangeSeekBar bar, long maxValue) {
        handleEndTimeChange(maxValue);
    }

    public void onRangeSeekBarSeek(RangeSeekBar bar, double pos) {
    }

    /**
     * Only drags by the user are passed on; the setProgress calls in setPlayTime arrive with
     * fromUser false and are dropped, so playback updates do not come back as seeks. Dividing by
     * 100 reverses the scale used in setPlayTime.
     */
    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if(fromUser)
            mListener.onSeek(progress/100.0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.watermark) {
            mListener.onWatermark();
        } else if(v.getId() == R.id.player_btn) {
            // mPlaying decides the action, so setPlayingState must be called whenever playback
            // starts or stops for this button to toggle correctly.
            if(mPlaying) {
                mListener.onStopPlayback();
            } else {
                mListener.onStartPlayback();
            }
        }
    }

    @Override
    public void onFilenameInputCancelled() {
        mListener.onFilenameInputCancelled();
    }

    @Override
    public void onFilenameInputDone(String baseFilename) {
        mListener.onFilenameInputDone(baseFilename);
    }

    /**
     * Finds where the scaled image sits inside the ImageView, taking the scale from the image
     * matrix and treating the image as centred, since the matrix translation is not read. For
     * example, a 1080x800 view showing a 640x360 frame at scale 1.6875 holds a 1080x607.5 image,
     * so yOffset is (800-607.5)/2 = 96.25 and the rect is left 0, top 96, right 1080, bottom 703.
     */
    private Rect computeThumbnailBound() {
        Rect imgBounds =  mThumbnail.getDrawable().getBounds();
        Matrix m = mThumbnail.getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);
        float yscale = values[Matrix.MSCALE_Y], xscale = values[Matrix.MSCALE_X];

        float yOffset = (mThumbnail.getHeight() - imgBounds.height()*yscale) / 2;
        float xOffset = (mThumbnail.getWidth() - imgBounds.width()*xscale) / 2;
        Logger.d("Inside computeThumbnailBound scale = %f, %f offset = %f, %f", xscale, yscale, xOffset, yOffset);

        // bound relative to parent view
        Rect rect = new Rect();
        rect.left = (int) (xOffset);
        rect.top = (int) (yOffset);
        rect.right = (int) (rect.left + imgBounds.width()*xscale);
        rect.bottom = (int) (rect.top + imgBounds.height()*yscale);
        return rect;
    }

    /**
     * Text and logo events are passed straight to mListener without change.
     */
    @Override
    public void onEditText() {
        mListener.onEditText();
    }

    @Override
    public void onTextPositionChanged(int x, int y) {
        mListener.onTextPositionChanged(x, y);
    }

    @Override
    public void onLogoPositionChanged(int x, int y) {
        mListener.onLogoPositionChanged(x, y);
    }

    public void onSelectLogo() {
        mListener.onSelectLogo();
    }

    public void onLogoResize(int width, int height) {
        mListener.onLogoResize(width, height);
    }
}
