/*
 * Splits half of the VM's maximum heap into three byte budgets: a display bitmap, a canvas and a
 * saved bitmap. The budgets are computed once in the constructor and only read afterwards through
 * the getters.
 */
package com.valbelia.maf;

import android.content.Context;
import android.util.DisplayMetrics;

public class BitmapMemoryCalculator
{
	private long mDisplayBitmapSpace;
	private long mCanvasSpace;
	private long mSaveBitmapSpace;
	
	public BitmapMemoryCalculator(Context context)
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		float useFactor = 0.5f;
		long useMemory = (long) (useFactor * maxMemory);
		
		// Display bitmap, we are forcing 32 bits.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen pixels times 4 bytes, with a 1.4 margin in each dimension; e.g. 1080x1920 gives
		// 2073600 * 4 * 1.96 = 16257024 bytes.
		mDisplayBitmapSpace = (int) (dm.widthPixels * dm.heightPixels * 4 *
				1.4f * 1.4f);
		mCanvasSpace = mDisplayBitmapSpace;
		
		// The saved bitmap gets whatever is left. With a 64 MB heap, useMemory is 33554432 and the
		// two screen budgets take 32514048, leaving 1040384. That is less than one display bitmap,
		// so all three budgets become 11184810.
		mSaveBitmapSpace = useMemory - mDisplayBitmapSpace - mCanvasSpace;
		if (mSaveBitmapSpace < mDisplayBitmapSpace)
		{
			// Set it to equal values
			mDisplayBitmapSpace = useMemory / 3;
			mCanvasSpace = mDisplayBitmapSpace;
			mSaveBitmapSpace = mDisplayBitmapSpace;
		}
		
		Logger.d("mDisplayBitmapSpace = %d, mCanvasSpace = %d, " +
				"mSaveBitmapSpace = %d", mDisplayBitmapSpace, mCanvasSpace,
				mSaveBitmapSpace);
	}

	public long getDisplayBitmapSpace()
	{
		return mDisplayBitmapSpace;
	}

	public long getCanvasSpace()
	{
		return mCanvasSpace;
	}

	public long getSaveBitmapSpace()
	{
		return mSaveBitmapSpace;
	}
}
