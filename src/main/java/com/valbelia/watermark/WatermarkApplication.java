/*
 * Application class that turns analytics on and points them at R.xml.analytics.
 */
package com.valbelia.watermark;

import com.valbelia.baf.BAFApplication;

public class WatermarkApplication extends BAFApplication {
    
    @Override
    protected boolean isAnalyticsEnabled() {
        return true;
    }
    
    @Override
    protected int getAnalyticsXmlFile() {
        return R.xml.analytics;
    }
}
