/*
 * Carries five dive figures already computed elsewhere: average and total time, average and total
 * depth, and maximum depth. No arithmetic happens here. Values are fixed at construction with no
 * setters, although package code can write the fields. Units are not set by this class.
 */
package com.pelrodor.pelrodor.model;

public class DiveStats {

    int avgTime;
    int sumTime;
    int avgDepth;
    int sumDepth;
    int maxDepth;

    public DiveStats(int avgTime, int sumTime,
                     int avgDepth, int sumDepth,
                     int maxDepth) {
        this.avgTime = avgTime;
        this.sumTime = sumTime;
        this.avgDepth = avgDepth;
        this.sumDepth = sumDepth;
        this.maxDepth = maxDepth;
    }

    public int getAvgTime() {
        return avgTime;
    }

    public int getSumTime() {
        return sumTime;
    }

    public int getAvgDepth() {
        return avgDepth;
    }

    public int getSumDepth() {
        return sumDepth;
    }

    public int getMaxDepth() {
        return maxDepth;
    }
}
