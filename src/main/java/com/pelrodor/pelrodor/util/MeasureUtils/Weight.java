/*
 * Integer metric/imperial pair linked by the factor 0.45359237 and truncated: metric 10 yields
 * imperial 22, and imperial 10 yields metric 4.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class Weight extends MeasureUtil {

    public Weight initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric / 0.45359237);
        return this;
    }

    public Weight initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) (imperial * 0.45359237);
        return this;
    }
}
