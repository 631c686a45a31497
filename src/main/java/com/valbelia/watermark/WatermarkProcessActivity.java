/*
 * Reads the watermark settings passed in the launching intent, builds an engine from them on a
 * worker thread and runs it, while this screen shows progress and dialogs. The engine reports back
 * through progress, error, done and cancelled callbacks. The last three release the engine and
 * clear the shared mEngine field, which the cancel paths check before use. Success hands the
 * output file to the media scanner helper and finishes with RESULT_OK. The cancel button and the
 * back key both ask for confirmation, then cancel the engine and finish with RESULT_CANCELED.
 * Analytics screens and exceptions are sent along each path.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.baf.BaseActivity;
import com.valbelia.media.MediaProcessingException;

import java.io.IOException;

/**
 * Runs one watermark job on a background thread. The engine's callbacks can come from that thread,
 * so every view, dialog or finish call reached from them goes through runOnUiThread.
 */
public class WatermarkProcessActivity extends BaseActivity implements
		View.OnClickListener, WatermarkEngine.EventListener {
	/**
	 * onCreate needs the launching intent to carry this under the extra key "model". It is read
	 * both for the start analytics and by createWatermarkEngine.
	 */
	private WatermarkModel mModel;
	/**
	 * Assigned on the worker thread and set back to null by each terminal callback. Null means
	 * there is nothing to cancel or release.
	 */
	private WatermarkEngine mEngine;
	private ProgressBar mProgress;
	private Button mBtnCancel;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Add custom content
		View v = addContentView(R.layout.process);
		mProgress = (ProgressBar) v.findViewById(R.id.pb);
		mBtnCancel = (Button) v.findViewById(R.id.cancel);
		mBtnCancel.setOnClickListener(this);

		// Get watermark model
		mModel = getIntent().getExtras().getParcelable("model");

		// A failure while building or running the engine always ends in a fatal dialog, and the
		// activity finishes when its OK button is pressed.
		Thread watermark = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The engine is built inside the worker so that exceptions thrown while
					// configuring it reach the same handlers as exceptions thrown while
					// processing.
					mEngine = createWatermarkEngine();
					mEngine.process();
				} catch (MediaProcessingException e) {
					logAnalyticsException("MediaProcessingException in Watermarking");
					// e.error is mapped to a localized text by getErrorMessage. The dialog itself
					// is posted to the UI thread by showMessage.
					showError(getErrorMessage(e.error), e, true);
				} catch (IOException e) {
					logAnalyticsException("IOException in Watermarking");
					// Any I/O failure is shown as the write error, whatever its cause.
					showError(R.string.error_write, e, true);
				} catch (Exception e) {
					logAnalyticsException("Generic Exception in Watermarking");
					// Every other exception falls back to the generic unknown-error text.
					showError(e, true);
				}
			}
		});
		// The Thread object is not kept, so the job can only be stopped through mEngine.cancel.
		watermark.start();

		// Send screen event
		AnalyticsUtils.sendScreen(this, "/WatermarkProcess");

		// Send event with duration
		AnalyticsUtils.sendScreenEvent(this, "/WatermarkStart", "Duration",
				(mModel.getEndTime() - mModel.getStartTime()) / 1000);

	}

	@Override
	public void onWatermarkProgress(final float progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cast truncates, so a progress of 42.9 is shown as 42.
				mProgress.setProgress((int) progress);
			}
		});
	}

	@Override
	public void onWatermarkError(final int error, final Exception e) {
		// The engine is released and cleared before the dialog is posted, so a later cancel or
		// storage change finds no engine.
		if (mEngine != null)
			mEngine.release();
		mEngine = null;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnalyticsUtils.sendScreen(WatermarkProcessActivity.this,
						"/WatermarkError");

				showError(getErrorMessage(error), e, true);

			}
		});
	}

	@Override
	public void onWatermarkDone(final String outFile) {
		if (mEngine != null)
			mEngine.release();
		mEngine = null;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnalyticsUtils.sendScreen(WatermarkProcessActivity.this,
						"/WatermarkSuccess");

				// The file is handed to the scanner helper before the result is set and the
				// activity finishes.
				FileUtils.addToMediaScanner(WatermarkProcessActivity.this,
						outFile, null);

				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onWatermarkCancelled(final String outFile) {
		if (mEngine != null)
			mEngine.release();
		mEngine = null;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnalyticsUtils.sendScreen(WatermarkProcessActivity.this,
						"/WatermarkCancel");

				// Only deletes the partial output. Finishing is done by the confirmation dialog,
				// which has already called finish.
				FileUtils.removeFile(outFile);
			}
		});
	}

	/**
	 * Registers this activity as listener first, then applies time range, text, the optional
	 * repeat interval and logo settings from the model. The repeat interval is only applied when
	 * the model enables it.
	 */
	private WatermarkEngine createWatermarkEngine()
			throws MediaProcessingException, IOException {
		WatermarkEngine engine = new WatermarkEngine(this,
				mModel.getInFilename(), mModel.getOutFilename(),
				mModel.getImageDisplayWidth(), mModel.getImageDisplayHeight());
		engine.setEventListener(this);

		engine.setTime(mModel.getStartTime(), mModel.getEndTime());

		engine.setTextParameter(mModel.getTextParameter());
		engine.setTextPosition(mModel.getTextAlignment(), mModel.getTextX(),
				mModel.getTextY());
		engine.setTextEffect(mModel.getTextEffect());

		if (mModel.isTextFreqEnabled()) {
			engine.enableTextFreq(mModel.getTextFreqInterval(),
					mModel.getTextFreqDuration());
		}

		engine.setLogo(mModel.getLogoFilename(), mModel.getLogoRect(),
				mModel.getLogoWidth(), mModel.getLogoHeight());
		engine.setLogoAlpha(mModel.getLogoAlpha());
		engine.setLogoPosition(mModel.getLogoAlignment(), mModel.getLogoX(),
				mModel.getLogoY());
		return engine;
	}

	/**
	 * Each worker failure sends both an exception event and the error screen.
	 */
	private void logAnalyticsException(String msg) {
		AnalyticsUtils.sendException(this, "/WatermarkProcess", msg);
		AnalyticsUtils.sendScreen(this, "/WatermarkError");
	}

	/**
	 * Does nothing if the worker has not built the engine yet or a terminal callback already
	 * cleared it.
	 */
	private void cancelWatermark() {
		if (mEngine != null)
			mEngine.cancel();
	}

	@Override
	protected void onStorageStatusChange(boolean isAvailable, boolean isWriteable) {
		// Cancels only when storage is present but read-only. The base class handler runs in every
		// case.
		if (isAvailable && !isWriteable) {
			if (mEngine != null)
				mEngine.cancel();
			super.showExternalDeviceNotAvailable(R.string.error_external_device_not_writeable);
		}
		super.onStorageStatusChange(isAvailable, isWriteable);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBtnCancel.getId()) {
			askCancelConfirmation();
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch, so one button must be chosen, and
	 * No simply closes it. Yes cancels the engine and finishes at once, without waiting for
	 * onWatermarkCancelled.
	 */
	private void askCancelConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.cnf_cancel);
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelWatermark();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Maps MediaProcessingException codes to string resources. Any code not listed, including
	 * codes from onWatermarkError, gets the unknown-error text.
	 */
	private String getErrorMessage(int error) {
		String errorMessage;

		switch (error) {
		case MediaProcessingException.ERROR_TRACK_NOT_FOUND:
			errorMessage = getResources().getString(R.string.error_track_not_found);
			break;

		case MediaProcessingException.ERROR_ENCODER_NOT_FOUND:
			errorMessage = getResources().getString(
					R.string.error_encoder_not_found);
			break;

		case MediaProcessingException.ERROR_DECODER_NOT_FOUND:
			errorMessage = getResources().getString(
					R.string.error_decoder_not_found);
			break;

		case MediaProcessingException.ERROR_WRITE:
			errorMessage = getResources().getString(R.string.error_write);
			break;

		case MediaProcessingException.ERROR_AV_TRACKS_NOT_FOUND:
			errorMessage = getResources().getString(
					R.string.error_no_av_tracks);
			break;

		default:
			errorMessage = getResources().getString(R.string.unk_error);
		}

		return errorMessage;
	}

	/**
	 * The three showError overloads resolve a message and all end in showErrorDialog.
	 */
	private void showError(int resId, Exception e, boolean forceFinish) {
		String msg = getResources().getString(resId);
		showError(msg, e, forceFinish);
	}

	private void showError(String msg, Exception e, boolean forceFinish) {
		showErrorDialog(msg, e, forceFinish);
	}

	private void showError(Exception e, boolean forceFinish) {
		String msg = getResources().getString(R.string.unk_error);
		showError(msg, e, forceFinish);
	}

	/**
	 * Posts itself to the UI thread, so the worker can call it. Only a fatal message finishes with
	 * RESULT_CANCELED when OK is pressed; a non-fatal one just closes.
	 */
	private void showMessage(final String msg, final boolean fatal) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WatermarkProcessActivity.this);
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if (fatal) {
									setResult(RESULT_CANCELED);
									finish();
								}
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * The dialog is queued before the stack trace is logged. A null exception skips the logging.
	 */
	public void showErrorDialog(final String msg, Exception exception,
			final boolean fatal) {
		showMessage(msg, fatal);
		if (exception != null) {
			Logger.printStackTrace(exception);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed with true, so the default finish does not run; the user gets the same
		// confirmation as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askCancelConfirmation();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
