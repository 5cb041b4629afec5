/*
 * Integer pair linked by ×1.8+32 and its inverse, truncated toward zero: metric 20 yields imperial
 * 68, and imperial 0 yields metric -17, not -18.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class Temperature extends MeasureUtil {

    public Temperature initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric * 1.8 + 32);
        return this;
    }

    public Temperature initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) ((imperial - 32) / 1.8);
        return this;
    }
}
