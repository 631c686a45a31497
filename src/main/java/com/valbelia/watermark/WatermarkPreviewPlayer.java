package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.TextureView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the file on a TextureView and stops at the end time using a one-second polling timer.
 */
class WatermarkPreviewPlayer extends PreviewPlayer implements MediaPlayer.OnPreparedListener,
															  MediaPlayer.OnSeekCompleteListener,
															  MediaPlayer.OnCompletionListener {
	private EventListener mListener;
	private Timer mTimer;

	private boolean mPlaying;
	private int mStartTime;
	private int mEndTime;

	public WatermarkPreviewPlayer(Context context, TextureView mediaTexture, Rect frameRect, String filePath, long duration)
			throws IOException {
		super(context, mediaTexture, frameRect);

		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setScreenOnWhilePlaying(true);
		setDataSource(filePath);
		// Microseconds are converted to the milliseconds MediaPlayer uses. For example, 12,500,000
		// us gives 12,500 ms.
		mEndTime = (int)(duration / 1000);
		mPlaying = false;
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	public void startPlayback(long startTime, long endTime) throws IOException {
		mPlaying = false;
		mStartTime = (int)(startTime / 1000);
		mEndTime = (int)(endTime / 1000);
		Logger.d("startPlayback %d -> %d, calling prepare", mStartTime, mEndTime);
		// prepare() leads to onPrepared, which starts playback and the timer.
		prepare();
	}

	public synchronized void stopPlayback() {
		Logger.d("Inside stopPlayback");
		if(mPlaying) {
			Logger.d("Stopping playback");
			stop();
			mTimer.cancel();
			mPlaying = false;
		}
	}

	public void seekTo(double fraction) {
		// fraction runs from 0 to 1 of the start-to-end range. For example, start 2000,
		// end 12000 and 0.25 give 4500 ms.
		int ts = mStartTime + (int)((float)(mEndTime - mStartTime) * fraction);
		super.seekTo(ts);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.d("Inside onPrepared");
		// seek to the chosen start time
		mp.seekTo(mStartTime);
		startPlayback(mp);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		// The timer may have stopped playback at the end time already.
		if (!mPlaying)
			return;
		mPlaying = false;
		mp.stop();
		mTimer.cancel();
		mListener.onPlaybackCompleted();
	}

	private void startPlayback(MediaPlayer mp) {
		Logger.d("Inside internal startPlayback");
		mp.start();
		mPlaying = true;
		mListener.onPlaybackStarted();

		Logger.d("Starting timer task");
		mTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so listener callbacks from here do not arrive
		// on the UI thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int ts = getCurrentPosition();
				Logger.d("Current TS = %d", ts);
				if(ts >= mEndTime) {
					// mPlaying keeps the stop and completion callback from repeating once playback
					// has already been stopped. It is checked and cleared under the player's lock,
					// which onCompletion and stopPlayback take on the UI thread.
					synchronized (WatermarkPreviewPlayer.this) {
						if (mPlaying) {
							mPlaying = false;
							stop();
							mTimer.cancel();
							mListener.onPlaybackCompleted();
						}
					}
				} else {
					// The position is in milliseconds, and the listener receives whole seconds.
					mListener.onCurrentTimeChanged(ts / 1000);
				}
			}
		}, 0, 1000);
	}

	public interface EventListener {
		void onPlaybackStarted();
		void onCurrentTimeChanged(int seconds);
		void onPlaybackCompleted();
	}
}
