/*
 * Turns banner ads off and supplies no ad unit id or test devices.
 */
package com.valbelia.watermark;

import android.content.Context;

import com.valbelia.baf.IAdInfo;

class WatermarkAdInfo implements IAdInfo {
	
	@Override
	public boolean showBannerAds(Context context) {
		return false;
	}

	@Override
	public String getBannerAdUnitId() {
		return null;
	}

	@Override
	public String[] getTestDevicesForDummyAds() {
		return null;
	}

}
