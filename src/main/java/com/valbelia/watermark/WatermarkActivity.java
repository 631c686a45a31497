/*
 * Lets the user place a text and/or logo watermark on a video, preview it, and then hand the
 * settings to a processing screen. onCreate opens the input with a MediaMetadataRetriever, reads
 * its duration and frame size, builds a WatermarkModel and shows the first frame. View and dialog
 * callbacks update the model and then mirror each change back into the view. Positions are stored
 * relative to mThumbnailRect, which onViewReady sets. Playback uses a WatermarkPreviewPlayer that
 * is created lazily and released in onPause. On confirmation the model is parceled to
 * WatermarkProcessActivity, and when that succeeds this screen closes and the output gallery
 * opens.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.Toast;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.baf.BaseActivity;
import com.valbelia.baf.ColorPickerDialog;
import com.valbelia.baf.Font;
import com.valbelia.baf.FontSelectionDialog;
import com.valbelia.baf.FontStyle;
import com.valbelia.baf.SizeSelectionDialog;
import com.valbelia.baf.Utils;
import com.valbelia.maf.SampledBitmap;

import java.io.File;
import java.io.IOException;

public class WatermarkActivity extends BaseActivity
	implements WatermarkView.EventListener,
			   WatermarkPreviewPlayer.EventListener,
			   ConfigMenuView.EventListener {

	private WatermarkView mView;
	private WatermarkModel mModel;
	private WatermarkPreviewPlayer mPlayer;
	/**
	 * Screen rectangle of the preview frame, set in onViewReady; text and logo positions and the
	 * preview player all depend on it being set first.
	 */
	private Rect mThumbnailRect;

	/**
	 * Opened once in onCreate and reused by displayFrame for every thumbnail grab, then released
	 * in onDestroy.
	 */
	private MediaMetadataRetriever mmr;

	/**
	 * Length of the whole input, also used to cap the TextFreqDialog limits in whole seconds.
	 */
	private long mDuration;

	/**
	 * Set when the input cannot be opened; onCreate then returns early, so mModel and the duration
	 * stay unset.
	 */
	private boolean mFatal;
		
	public static final String PARAM_VIDEO_ID = "videoID";
	public static final String PARAM_VIDEO_FILE = "videoFile";
	
	/**
	 * Request codes that onActivityResult uses to tell the logo picker's result from the
	 * processing screen's result.
	 */
	private static final int REQ_SELECT_LOGO = 1001;	
	private static final int REQ_WATERMARK = 1002;
	
    private static final int NUM_WATERMARK_BEFORE_INTER_AD = 1;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	
		mFatal = false;
		mView = (WatermarkView) addContentView(R.layout.watermark);
		mView.setEventListener(this);
		mView.setConfigMenuEventListener(this);
		
		// Get the extras parameters 
		long id = getIntent().getExtras().getLong(PARAM_VIDEO_ID);
		String inFilename = getIntent().getExtras().getString(PARAM_VIDEO_FILE);

		mmr = new MediaMetadataRetriever();
		// If the file cannot be opened, setup stops here: the fatal dialog's only button finishes
		// the activity.
		try {
		    mmr.setDataSource(inFilename);
		}
		catch(Exception e) {
			showFatalError(R.string.error_invalid_file, e);
			mFatal = true;
			return;
		}
		
		String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// The retriever reports milliseconds, so for example "12500" becomes 12,500,000.
		mDuration = Long.parseLong(durationStr)*1000;  // mDuration in microseconds
		mModel = new WatermarkModel(inFilename, mDuration);
		if (Utils.isTablet(this))
			mModel.setTextSize(24);
		
		String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		int width = Integer.parseInt(widthStr);
		int height = Integer.parseInt(heightStr);
		
		// A size that MediaUtils does not accept only shows a warning; setup carries on with the
		// same file.
		if (MediaUtils.isMultipleOf8(width) == false ||	MediaUtils.isMultipleOf8(height) == false)
			showOddSizeWarning(R.string.warn_odd_size_video, width, height);

		mView.setDuration(mDuration);
		mView.setFont(mModel.getTextFont(), mModel.getTextSize(), mModel.getTextStyle());
	
		// Frame at time 0 is the initial thumbnail until a start or end time is chosen.
		displayFrame(0);
		AnalyticsUtils.sendScreen(this, "/Watermark");
	}

	@Override
	public void onPause() {
		
		// Releasing and nulling the player here makes onStartPlayback build a new one against the
		// current surface after the activity resumes.
		if (mPlayer != null) {
			mPlayer.stopPlayback();
			setPlayingState(false);
			mPlayer.release();
			mPlayer = null;
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Created in onCreate, whether or not the file opened.
		try {
			mmr.release();
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mFatal) {	
		}
	}
	
	/**
	 * time is in microseconds, the unit getFrameAtTime takes; OPTION_CLOSEST asks for the frame
	 * nearest that time rather than the nearest sync frame.
	 */
	private void displayFrame(long time) {
		Bitmap frame;		
		frame = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
        mView.setThumbnail(frame);
	}
	
	@Override
	public void onStartTimeChanged(long time) {
		// Each boundary change also moves the thumbnail to the frame at that boundary, so the user
		// sees where the watermark starts.
		mModel.setStartTime(time);
		displayFrame(time);
	}
	
	@Override
	public void onEndTimeChanged(long time) {	
		// Same as the start time: the thumbnail jumps to the frame at the new end time.
		mModel.setEndTime(time);
		displayFrame(time);
	}
	
	@Override
	public void onSeek(double pos) {
		// Expects a player to exist, that is, onStartPlayback has run since the last onPause.
		mPlayer.seekTo(pos);
	}
	
	@Override
	public void onWatermark() {
		// A watermark needs text or a logo; only when both are null is the user stopped with a
		// message.
		if (mModel.getText() == null && mModel.getLogoFilename() == null)
		    showMessage(R.string.msg_no_watermark_data);
		else {
		    String baseFilename = getOutBaseFilename(mModel.getInFilename());
		    mView.showFilenameInputDialog(baseFilename);
		}
	}

	@Override
	public void onFilenameInputCancelled() {
	}
	
	@Override
	public void onFilenameInputDone(String baseFilename) {
	    // Output is written to the app's video directory as the chosen base name plus ".mp4", and
	    // the path is stored in the model before the model is parceled.
	    File mdir = FileUtils.getVideoDirectory(this);
		File f = new File(mdir, baseFilename + ".mp4");
		mModel.setOutFilename(f.getAbsolutePath());
		
        Intent intent = new Intent(this, WatermarkProcessActivity.class);                 
        Bundle extras = new Bundle();
        
        // The whole model, including the output path, travels under the "model" key; the result
        // comes back through onActivityResult with REQ_WATERMARK.
        extras.putParcelable("model", mModel);
        
        intent.putExtras(extras);
	    startActivityForResult(intent, REQ_WATERMARK);
	}
	
	@Override
	public void onStartPlayback() {

		AnalyticsUtils.sendScreen(this, "/VideoPlaybackStart");
	
		try {
			// The player is built once and reused by later start requests until onPause releases
			// it.
			if (mPlayer == null) {
				mPlayer = new WatermarkPreviewPlayer(this, 
													 mView.getVideoSurface(), 
													 mThumbnailRect,
													 mModel.getInFilename(),
													 mModel.getDuration()); 
					
				mPlayer.setEventListener(this);
			}
			
			// Preview always plays the full file from 0 to the duration; the chosen start and end
			// only decide when overlays show, in onCurrentTimeChanged.
			mPlayer.startPlayback(0, mModel.getDuration());

		}
		catch(IOException e) {
			AnalyticsUtils.sendException(this, "/VideoPlayback", "IOException while trying to play video");
			AnalyticsUtils.sendScreen(this, "/VideoPlaybackFailed");
			mView.showError("Failed to open video file to play", e);
		}
		
	}
	
	@Override 
	public void onStopPlayback() {
		mPlayer.stopPlayback();
		setPlayingState(false);
	}
	
	/**
	 * While playing, blank text is hidden at once and the logo frame is turned off;
	 * onCurrentTimeChanged then shows or hides overlays by time. When stopped, text and logo are
	 * both shown again and the frame re-enabled.
	 */
	private void setPlayingState(boolean playing) {
		
		mView.setPlayingState(playing);
		
		if (playing) {
			String text = mModel.getTextParameter().text;
			if (text == null || text.trim().equals("")) 
				mView.hideText();
			mView.enableLogoFrame(false);
		}
		else {			
			mView.showText();
			mView.showLogo();
			mView.enableLogoFrame(true);
		}
	}
		
	private void showMessage(final int msg) {
		showMessage(getResources().getString(msg));
	}
	
	private void showMessage(final String msg) {
		// Posted to the UI thread so these helpers can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mView.showMessage(msg);
			}
		});
	}

	private void showError(int error, final Exception e) {
		showError(getResources().getString(error), e);
	}
	
	private void showError(final String errorMessage, final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				mView.showError(errorMessage, e);
			}
		});
	}
	
	private void showError(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				mView.showError(e);
			}
		});
	}
	
	@Override
	public void onPlaybackStarted() {
		// Player callbacks are posted to the UI thread because the view is changed here.
		runOnUiThread(new Runnable() {
			public void run() {
				setPlayingState(true);
			}
		});
	}

	@Override
	public void onPlaybackCompleted() {
		runOnUiThread(new Runnable() {
			public void run() {
				setPlayingState(false);
			}
		});		
	}

	@Override
	public void onCurrentTimeChanged(final int time_seconds) {
		runOnUiThread(new Runnable() {
			public void run() {


				// Model times are in microseconds; integer division truncates to whole seconds, so
				// 12,700,000 gives 12.
				int startTimeSec = (int) (mModel.getStartTime()/1000000);
				int endTimeSec = (int) (mModel.getEndTime()/1000000);

				Logger.d("Time = %d, duration = %d", time_seconds, mModel.getDuration());
				// Play time and range are passed in seconds, from 0 to the whole duration.
				mView.setPlayTime(time_seconds,  0,	mModel.getDuration()/1000000L);
				
				// Overlays show only while the current second is within the start and end seconds,
				// both ends included; blank text stays hidden even inside that range.
				if (time_seconds >= startTimeSec && time_seconds <= endTimeSec) {
					String text = mModel.getTextParameter().text;
					if (text != null && !text.trim().equals(""))
						mView.showText();
					mView.showLogo();
				}
				else {
				    mView.hideText();
				    mView.hideLogo();
				}
				
			}
		});		
	}	
	
	/**
	 * With a slash and a dot both past index 0, the name between them is taken; with only a dot,
	 * everything before it; otherwise the whole string. For example
	 * "/sdcard/Movies/beach_trip_family.mp4" gives "beach_trip_family", which is cut to 16
	 * characters, "beach_trip_famil", and then "-watermark" is added before FileUtils.genFilename.
	 */
	private String getOutBaseFilename(String inFilename) {
		int startIndex = inFilename.lastIndexOf('/');
        int index = inFilename.lastIndexOf('.');
        String inFileBase = null;
        if (index > 0 && startIndex > 0) {
            inFileBase = inFilename.substring(startIndex+1, index);
        }
        else if (index > 0) 
            inFileBase = inFilename.substring(0, index);
        else 
        	inFileBase = inFilename;
	
        String outBase;
        if (inFileBase.length() > 16)	// Limit file name to 16 letters
        	outBase = inFileBase.substring(0, 16);
        else
        	outBase = inFileBase;
    	return FileUtils.genFilename(outBase + "-watermark");
	}
	

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity, so the user
	 * cannot stay on a screen whose setup failed.
	 */
	private void showFatalError(String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WatermarkActivity.this.finish();
			}
		});
		b.setCancelable(false);
		
		b.create().show();
		
	}
	
	/**
	 * The message is shown first; the stack trace is logged only when an exception is given, so e
	 * may be null.
	 */
	private void showFatalError(int res, Exception e) {
		showFatalError(getResources().getString(res));
		if (e != null)
			Logger.printStackTrace(e);
	}

	@Override
	public void onEditText() {
		TextInputDialog dialog = new TextInputDialog(this);
		// The dialog starts from the model's current values, and its callback updates the model
		// before the view so the two stay in step.
		dialog.setText(mModel.getText(), mModel.isTextSingleLine(), mModel.getTextJustification());

		dialog.setEventListener(new TextInputDialog.EventListener() {
			@Override
			public void onTextInputDone(String text, boolean singleLine, TextJustification justification) {
				mModel.setText(text);
				mModel.setTextSingleLine(singleLine);
				mModel.setTextJustification(justification);
				mView.setText(text, singleLine, justification);
			}
		});
		dialog.show();
	}

	@Override
	public void onTextPositionChanged(int x, int y) {
		// View coordinates become thumbnail-relative by subtracting its top-left corner; for
		// example x 150 with left 40 stores 110.
		mModel.setTextPosition(x - mThumbnailRect.left, y - mThumbnailRect.top);
	}	

	@Override
	public void onLogoPositionChanged(int x, int y) {
		mModel.setLogoPosition(x - mThumbnailRect.left, y - mThumbnailRect.top);
	}

	@Override
	public void onLogoResize(int width, int height) {
		// Size is stored as given, with no offset, since it does not depend on where the thumbnail
		// sits.
		mModel.setLogoSize(width, height);
	}

		
	@Override
	public void onAlignText() {
		AlignmentDialog dialog = new AlignmentDialog(this);
		dialog.setAlignment(mModel.getTextAlignment());
		dialog.setEventListener(new AlignmentDialog.EventListener() {
			@Override
			public void onAlignment(Alignment alignment) {
				mModel.setTextAlignment(alignment);
				mView.setTextAlignment(alignment);
			}
		});
		dialog.show();
	}

	@Override
	public void onTextFont() {
		FontSelectionDialog dialog = new FontSelectionDialog(this);
		dialog.setFont(mModel.getTextFont(), mModel.getTextSize(), mModel.getTextStyle());
		dialog.setEventListener(new FontSelectionDialog.EventListener() {
			@Override
			public void onFontSelected(Font font, int size, FontStyle style) 
			{
				mModel.setFont(font, size, style);
				mView.setFont(font, size, style);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onTextColor() {
		ColorPickerDialog dialog = new ColorPickerDialog(this);
		dialog.setColor(mModel.getTextColor());
		dialog.setEventListener(new ColorPickerDialog.EventListener() {
			@Override
			public void onColorChanged(int color) {
				mModel.setTextColor(color);
				mView.setTextColor(color);
			}
		});
		dialog.show();		
	}
	
	
	@Override
	public void onTextBGColor() {
		ColorPickerDialog dialog = new ColorPickerDialog(this);
		dialog.setColor(mModel.getBGColor());
		dialog.setEventListener(new ColorPickerDialog.EventListener() {
			@Override
			public void onColorChanged(int color) {
				mModel.setBGColor(color);
				mView.setTextBGColor(color);
			}
		});
		dialog.show();		
	}
		
	@Override
	public void onTextEffects() {

		TextEffectDialog dialog = new TextEffectDialog(this);

		dialog.setTextEffect(mModel.getTextEffect());
		dialog.setEventListener(new TextEffectDialog.EventListener() {
						
			@Override
			public void onTextEffectChanged(TextEffect effect) {
				mModel.setTextEffect(effect);
				mView.setTextEffect(effect);
			}
		});
		dialog.show();
	}

	@Override
	public void onTextFreq() {

		TextFreqDialog dialog = new TextFreqDialog(this);
		dialog.setTextFreq(mModel.isTextFreqEnabled(),
				           mModel.getTextFreqInterval(),
				           mModel.getTextFreqDuration());

		// Both limits are the video length in whole seconds; for example 95,500,000 microseconds
		// gives 95.
		dialog.setMaxDuration((int) (mDuration/1000000));
		dialog.setMaxInterval((int) (mDuration/1000000));
		
		dialog.setEventListener(new TextFreqDialog.EventListener() {
			@Override
			public void onTextFreqChanged(boolean enabled, int interval, int duration) {				
				mModel.setTextFreq(enabled, interval, duration);
			}
		});

		dialog.show();
	}

	
	@Override
	public void onSelectLogo() {
		Intent intent = new Intent(this, LogoSelectionActivity.class);
		startActivityForResult(intent, REQ_SELECT_LOGO);	
	}

	@Override
	public void onAlignLogo() {
		
		AlignmentDialog dialog = new AlignmentDialog(this);
		dialog.setAlignment(mModel.getLogoAlignment());
		dialog.setTitle(R.string.logo_alignment_title);
		dialog.setEventListener(new AlignmentDialog.EventListener() {
			@Override
			public void onAlignment(Alignment alignment) {
				mModel.setLogoAlignment(alignment);
				mView.setLogoAlignment(alignment);
			}
		});
		dialog.show();
	}

	@Override
	public void onLogoTransparency() {
		SizeSelectionDialog dialog = new SizeSelectionDialog(this);
		dialog.setTitle(R.string.select_transparency);

		dialog.setEventListener(new SizeSelectionDialog.EventListener() {
            @Override
			public void onSizeSelected(int size) {
            	// Transparency percent maps to alpha as 1 minus percent/100, so 30 gives 0.7.
            	mModel.setLogoAlpha(1.0f - size/100.0f);
            	mView.setLogoAlpha(mModel.getLogoAlpha());
            }
		});

		// The inverse mapping prefills the dialog; for example alpha 0.75 shows 25.
		dialog.setSize((int) (100*(1-mModel.getLogoAlpha())));
		dialog.setRange(0, 100);
		
		dialog.show();		
	}
	
    @Override
	public void onLogoEffects() {	
	}
    
    @Override
	public void onLogoFreq() {	
	}
	
	@Override
	protected void onActivityResult (int reqCode, int resultCode, Intent result) {
		// Crop edges arrive as floats and are truncated to ints. The image is loaded at the given
		// sample size, and the crop is applied to that sampled bitmap's pixels.
		if (reqCode == REQ_SELECT_LOGO && resultCode == RESULT_OK) {
			// Get the file info and display the logo
            Bundle extras = result.getExtras();
            
            Rect cropRect = new Rect();

            String filename = extras.getString("imageFile");
            cropRect.left = (int) extras.getFloat("left");
            cropRect.top = (int)  extras.getFloat("top");
            cropRect.right = (int)  extras.getFloat("right");
            cropRect.bottom = (int)  extras.getFloat("bottom");
            int sampledSize = extras.getInt("sampledSize");
            
            SampledBitmap sbmp = SampledBitmap.createFromFile(filename, sampledSize);
            
            // The size is taken before left and top are clamped, so a negative edge shifts the
            // rectangle instead of shrinking it. For example, left -10 and right 90 become 0 and
            // 100. The size is then capped so the rectangle ends inside the bitmap.
            int croppedWidth = cropRect.width();
            int croppedHeight = cropRect.height();
            if (cropRect.left < 0)
            	cropRect.left = 0;
            if (cropRect.top < 0) 
            	cropRect.top = 0;
            if (croppedWidth > sbmp.getBitmap().getWidth() - cropRect.left)
            	croppedWidth = sbmp.getBitmap().getWidth() - cropRect.left;
            if (croppedHeight > sbmp.getBitmap().getHeight() - cropRect.top)
            	croppedHeight = sbmp.getBitmap().getHeight() - cropRect.top;
                       
            cropRect.right = cropRect.left + croppedWidth;
            cropRect.bottom = cropRect.top + croppedHeight;
	    	    
            // Copies only the clamped crop region out of the sampled bitmap.
            Bitmap bmp = Bitmap.createBitmap(sbmp.getBitmap(), 
                                             cropRect.left, cropRect.top, 
                                             cropRect.width(), cropRect.height());
            
            // The cropped logo is scaled to fit the display limits before the view shows it; the
            // model keeps the source file and crop, plus the shown size.
            bmp = resizeInitialLogoBitmap(bmp);
            mView.setLogo(bmp);
            mModel.setLogo(filename, cropRect);
            mModel.setLogoSize(bmp.getWidth(), bmp.getHeight());
            
            // Warns when the shown logo is smaller than 1/24 of the display in either side. With a
            // 960 by 640 display, that is 40 by about 26.7, while resizeInitialLogoBitmap only
            // lifts logos to 30 by 20, so a small logo can still trigger this.
            float touchWidth = mModel.getImageDisplayWidth()/24;
    		float touchHeight = mModel.getImageDisplayHeight()/24;
    		if (bmp.getWidth() < touchWidth || bmp.getHeight() < touchHeight)
    			Toast.makeText(this, R.string.notify_small_logo_size, Toast.LENGTH_LONG).show();

		} else if (reqCode == REQ_WATERMARK && resultCode == RESULT_OK) {	
			// After a successful run the count is bumped, this screen is finished and the gallery
			// is opened.
			UserPreferences.incrementWatermarkCount(this);
			Intent intent = new Intent(this, OutGalleryActivity.class);
	        finish();
		    startActivity(intent);
		}			
	}
	
	@Override
	public void onViewReady(Rect thumbnailRect) {
		mView.setLogoAlignment(mModel.getLogoAlignment());
		mModel.setImageDisplaySize(thumbnailRect.width(), thumbnailRect.height());
		mThumbnailRect = thumbnailRect;					
	}
	
	private void showOddSizeWarning(int res, int width, int height) {
		String fmt = getResources().getString(res); 
		String msg = String.format(fmt, width, height);
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.setCancelable(false);
		b.create().show();		
	}
	
	private Bitmap resizeInitialLogoBitmap(Bitmap bmp) {		

	     // Limit logo to 1/32 the display dimensions, so we can 
	    //  atleast drag it around
		float minWidth = mModel.getImageDisplayWidth()/32;
		float minHeight = mModel.getImageDisplayHeight()/32;		
		
		// Limit the initial maximum logo size to 1/2 the display 
	    // dimensions, so it does not take up whole screen
		float maxWidth = mModel.getImageDisplayWidth()/2;
		float maxHeight = mModel.getImageDisplayHeight()/2;
		
		float bwidth = bmp.getWidth();
		float bheight = bmp.getHeight();
		float width = bwidth;
		float height = bheight;
		
		// Every resize keeps this width-to-height ratio.
		float aspect = bwidth/bheight;
		
		// Shrink case, tried before the grow case. With a 960 by 640 display the maximum is 480 by
		// 320, so a 1000 by 500 logo becomes 480 wide and 480/2 = 240 high, which stays under 320.
		if (bwidth > maxWidth || bheight > maxHeight) {
			/* Compute the right way to resize without either width/height exceeding
			 * the maximum width/height
			 */
			if (bwidth > maxWidth) {
				width = maxWidth;
				height = width/aspect;
				if (height > maxHeight) {
					height = maxHeight;
					width = height*aspect;
				}
			}
			else if (bheight > maxHeight) {
				height = maxHeight;
				width = height*aspect;
				if (width > maxWidth) {
					width = maxWidth;
					height = width/aspect;
				}
			}
		}
		else if (bwidth < minWidth || bheight < minHeight) {
			/* Compute the right way to resize without either width/height going below 
			 * the minimum width/height
			 */
			if (bwidth < minWidth) {
				// Grow case, reached only when neither maximum is exceeded. With a 960 by 640
				// display the minimum is 30 by 20, so a 10 by 10 logo becomes 30 by 30.
				width = minWidth;
				height = width/aspect;
				if (height < minHeight) {
					height = minHeight;
					width = height*aspect;
				}
			}
			else if (bheight < minHeight) {
				height = minHeight;
				width = height*aspect;
				if (width < minWidth) {
					width = minWidth;
					height = width/aspect;
				}
			}
		}
		
		// Sizes are truncated to ints; the bitmap is rescaled only if the size changed and both
		// sides are positive, otherwise the input is returned as is.
		int iwidth = (int) width;
		int iheight = (int) height;
		
		if ((iwidth != bmp.getWidth() || iheight != bmp.getHeight())
			&& iwidth > 0 && iheight > 0) {
			Logger.d("Resize logo to %d x %d from %d x %d", iwidth, iheight, bmp.getWidth(), bmp.getHeight());
			// The filter flag false skips bilinear filtering when scaling.
			bmp = Bitmap.createScaledBitmap(bmp, iwidth, iheight, false);		
		} 
		
		return bmp;
		
	}	
}
