/*
 * Integer metric/imperial pair linked by the factor 0.0689475729 and truncated: metric 100 yields
 * imperial 1450, and imperial 30 yields metric 2.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class Pressure extends MeasureUtil {

    public Pressure initWithMetric(int metric) {
        super.initWithMetric(metric);
        mImperial = (int) (metric / 0.0689475729);
        return this;
    }

    public Pressure initWithImperial(int imperial) {
        super.initWithImperial(imperial);
        mMetric = (int) (imperial * 0.0689475729);
        return this;
    }
}
