/*
 * Shows up to three image buttons that start invisible and become visible as setImage fills each
 * slot with a bitmap and its ImageInfo. The buttons are looked up by id only once the layout has
 * been inflated. A click is matched back to its slot by view id, and that slot's ImageInfo goes to
 * the EventListener if one is set.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valbelia.baf.Utils;

public class RecentImagesView extends LinearLayout implements View.OnClickListener{
	/**
	 * Button slots and ImageInfo entries share indices, and both arrays are created in setupView,
	 * so setImageSize and setImage must not run before inflation finishes.
	 */
	private ImageButton mImages[];
	private RecentlyUsedImages.ImageInfo mInfoList[];
	private EventListener mListener;
	
	public RecentImagesView(Context context) {
		super(context);
	}
	public RecentImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecentImagesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}
	
	public void setImageSize(int width, int height) {
		int margin = Utils.getXPX(getContext(), 2);
		LayoutParams lParams = new LayoutParams(width, height); 
		lParams.setMargins(margin, 0, margin, 0);
		// All buttons share one LayoutParams instance, so they get the same size and the same left
		// and right margin taken from Utils.getXPX with 2.
		for(int i = 0; i < mImages.length; i++) {
			mImages[i].setLayoutParams(lParams);
		}
	}
	
	public void setImage(int index, Bitmap bmp, RecentlyUsedImages.ImageInfo info) {
		// Indices of 3 or more are ignored without error.
		if(index < mImages.length) {
			mImages[index].setImageBitmap(bmp);
			mInfoList[index] = info;
			mImages[index].setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setupView();
	}
	
	private void setupView() {
		mImages = new ImageButton[3];
		mImages[0] = (ImageButton) findViewById(R.id.image1);
		mImages[1] = (ImageButton) findViewById(R.id.image2);
		mImages[2] = (ImageButton) findViewById(R.id.image3);
		for(int i = 0; i < mImages.length; i++) {
			mImages[i].setVisibility(View.INVISIBLE);
			mImages[i].setOnClickListener(this);
		}
		mInfoList = new RecentlyUsedImages.ImageInfo[3];
	}
	public void onClick(View view) {
		if(mListener != null) {
			for(int index = 0; index < mImages.length; index++) {
				// The match is by id rather than by reference, and the listener gets whatever
				// ImageInfo that slot holds, which is null until setImage has filled it.
				if(mImages[index].getId() == view.getId()) {
					mListener.onRecentImageSelected(mInfoList[index]);
				}
			}
		}
	}

	public static interface EventListener {
		public void onRecentImageSelected(RecentlyUsedImages.ImageInfo info);
	}
}
