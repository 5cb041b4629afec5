package com.pelrodor.pelrodor.util.MeasureUtils;

import android.util.Log;

/**
 * Integer metric/imperial pair linked by dividing or multiplying by .3048 and truncated: metric 10
 * yields imperial 32, and imperial 10 yields metric 3.
 */
public class Distance extends MeasureUtil {

    public Distance initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric / .3048);
        Log.d("Distance", "initWithMetric "+metric+" "+mImperial);
        return this;
    }

    public Distance initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) (imperial * .3048);
        return this;
    }
}
