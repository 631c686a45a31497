/*
 * After the parent activity's onCreate, sets the logo region title and reports this screen's view
 * to analytics.
 */
package com.valbelia.watermark;

import android.os.Bundle;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.maf.ImageRegionSelectionActivity;

public class LogoRegionSelectionActivity extends ImageRegionSelectionActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setTitle(R.string.select_logo_region);
        AnalyticsUtils.sendScreen(this, "/LogoRegionSelection");
    }
}
