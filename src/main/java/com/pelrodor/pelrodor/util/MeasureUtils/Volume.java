/*
 * Integer metric/imperial pair linked by the factor 0.035315 and truncated: metric 1000 yields
 * imperial 35, and imperial 1 yields metric 28.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class Volume extends MeasureUtil {

    public Volume initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric * 0.035315);
        return this;
    }

    public Volume initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) (imperial / 0.035315);
        return this;
    }
}
