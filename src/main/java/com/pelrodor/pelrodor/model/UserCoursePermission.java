/*
 * UserCoursePermission records one permission entry: a master id, a course id, a language code, a
 * lock flag, an access level, a highest video quality and an expiry date. newPermission builds an
 * entry with no id and both timestamps set to now, and the full constructor takes every value
 * including the id.
 */
package com.pelrodor.pelrodor.model;

import java.util.Date;

public class UserCoursePermission {

    /**
     * Null for entries made by newPermission until setId is called.
     */
    private Long mId;
    private Date mDateCreated;
    private Date mLastUpdated;
    private String mMasterId;
    private Long mCourseId;
    private String mLangShort;
    private Boolean mIsLocked;
    private Long mAccessLevel;
    /**
     * A value of Course's CourseQuality type, stored without any check.
     */
    private Course.CourseQuality mMaxVideoQuality;
    /**
     * Only stored and returned; nothing in this class compares it with the current date.
     */
    private Date mValidTill;

    public UserCoursePermission(Long _id, Date _dateCreated, Date _lastUpdated, String _masterId,
                                Long _courseId, String _langShort, Boolean _isLocked,
                                Long _accessLevel, Course.CourseQuality _maxVideoQuality, Date _validTill)
    {
        mId = _id;
        mDateCreated = _dateCreated;
        mLastUpdated = _lastUpdated;
        mMasterId = _masterId;
        mCourseId =_courseId;
        mLangShort = _langShort;
        mIsLocked=_isLocked;
        mAccessLevel =_accessLevel;
        mMaxVideoQuality = _maxVideoQuality;
        mValidTill = _validTill;
    }

    /**
     * Passes null as the id and two separate new Date() values, so the two timestamps can differ
     * by a millisecond.
     */
    public static UserCoursePermission newPermission(String _masterId, Long _courseId, String _langShort,
                                                     Boolean _isLocked, Long _accessLevel,
                                                     Course.CourseQuality _maxVideoQuality, Date _validTill)
    {
        return new UserCoursePermission(null, new Date(), new Date(), _masterId, _courseId, _langShort, _isLocked, _accessLevel, _maxVideoQuality, _validTill);
    }

    /**
     * These accessors are final, so a subclass can't override them, while the video quality and
     * validity accessors can be overridden.
     */
    public final Long getId(){return mId;}
    public final void setId(Long _id){ mId = _id;}
    public final Date getDateCreated(){return mDateCreated;}
    public final void setDateCreated(Date _dateCreated){ mDateCreated = _dateCreated;}
    public final Date getLastUpdated(){return mLastUpdated;}
    public final void setLastUpdated(Date _lastUpdated){ mLastUpdated = _lastUpdated;}
    public final String getMasterId(){return mMasterId;}
    public final void setMasterId(String _masterId){ mMasterId = _masterId;}
    public final Long getCourseId(){return mCourseId;}
    public final void setCourseId(Long _courseId){ mCourseId = _courseId;}
    public final String getLangShort(){return mLangShort;}
    public final void setLangShort(String _langShort){ mLangShort = _langShort;}
    public final Boolean getIsLocked(){return mIsLocked;}
    public final void setIsLocked(Boolean _isLocked){ mIsLocked = _isLocked;}
    public final Long getAccessLevel(){return mAccessLevel;}
    public final void setAccessLevel(Long _accessLevel){ mAccessLevel = _accessLevel;}
    public Course.CourseQuality getMaxVideoQuality() {
        return mMaxVideoQuality;
    }


    public void setMaxVideoQuality(Course.CourseQuality _maxVideoQuality) {
        mMaxVideoQuality = _maxVideoQuality;
    }
    public Date getValidTill() {
        return mValidTill;
    }
    public void setValidTill(Date _validTill) {
        mValidTill = _validTill;
    }
}
