/*
 * Holds three nullable Long ids with getters and setters. There is no constructor, so each id
 * stays null until set; toString prints all three.
 */
package com.pelrodor.pelrodor.model;

public class DiveToBuddy {

    private Long mId;
    private Long mDId;
    private Long mBId;

    public Long getId() {
        return mId;
    }
    public void setId(Long mId) {
        this.mId = mId;
    }

    public Long getDId() {
        return mDId;
    }
    public void setDId(Long mDId) {
        this.mDId = mDId;
    }

    public Long getBId() {
        return mBId;
    }
    public void setBId(Long mBId) {
        this.mBId = mBId;
    }

    @Override
    public String toString() {
        return "DiveToBuddy{" +
                "mId=" + mId +
                ", mDId=" + mDId +
                ", mBId=" + mBId +
                '}';
    }
}
