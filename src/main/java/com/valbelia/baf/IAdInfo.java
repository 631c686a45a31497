/*
 * Supplies banner ad settings: the test devices, the ad unit id and whether to show banners.
 */
package com.valbelia.baf;

import android.content.Context;

public interface IAdInfo {
  public String[] getTestDevicesForDummyAds();
  public String getBannerAdUnitId();
  public boolean showBannerAds(Context context);
}
