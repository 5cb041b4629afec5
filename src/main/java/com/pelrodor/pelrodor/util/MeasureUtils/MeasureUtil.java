/*
 * Base holder for a metric and an imperial integer. These setters store only the side they are
 * given, so subclasses override them to derive the other side.
 */
package com.pelrodor.pelrodor.util.MeasureUtils;

public class MeasureUtil {
    int mMetric;
    int mImperial;

    public MeasureUtil initWithMetric(int metric) {
        mMetric = metric;
        return this;
    }

    public MeasureUtil initWithImperial(int imperial) {
        mImperial = imperial;
        return this;
    }

    public int getMetric() {
        return mMetric;
    }

    public int getImperial() {
        return mImperial;
    }
}
