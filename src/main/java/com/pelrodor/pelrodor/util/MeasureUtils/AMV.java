/*
 * Integer metric/imperial pair linked by the factor 0.0353 and truncated: metric 100 yields
 * imperial 3, and imperial 1 yields metric 28.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class AMV extends MeasureUtil {

    public AMV initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric * 0.0353);
        return this;
    }

    public AMV initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) (imperial / 0.0353);
        return this;
    }
}
