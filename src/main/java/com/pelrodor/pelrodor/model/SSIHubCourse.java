package com.pelrodor.pelrodor.model;

import java.util.Locale;

import jcifs.smb.SmbFile;

/**
 * SSIHubCourse class represents a course available on the SSI Hub.
 */
public class SSIHubCourse {

    /**
     * -1 and null mark fields that are not yet filled. The only constructor takes no arguments, so
     * every value comes from the setters.
     */
    private long mUid = -1; // Unique Id of Course
    private long mSize = -1; // Size of Course on SSI Hub
    private long mTimestamp = -1; // Date of last update
    private String mLanguage = null; // Language iso2 short of course
    private Course.CourseQuality mQuality = null; // Quality of course
    private SmbFile mFile = null; // SMBFile to allow download

    /**
     * Constructor -> simple constructor
     */
    public SSIHubCourse(){}

    /**
     * Setter method for class attribute
     * @param uid - new uid of course
     */
    public void setUid(long uid){
        this.mUid = uid;
    }

    /**
     * Getter method for class attribute
     * @return unique identifier of course
     */
    public long getUid(){
        return this.mUid;
    }

    /**
     * Setter method for class attribute
     * @param timestamp - new time when course was last updated
     */
    public void setTimestamp(long timestamp){
        this.mTimestamp = timestamp;
    }

    /**
     * Getter method for class attribute
     * @return time when course was last updated
     */
    public long getTimestamp(){
        return this.mTimestamp;
    }

    /**
     * Setter method for class attribute
     * @param language - new language iso2Short of course
     */
    public void setLanguage(String language){
        this.mLanguage = language;
    }

    /**
     * Getter method for class attribute
     * @return language iso2Short of course
     */
    public String getLanguage(){
        return this.mLanguage;
    }

    /**
     * Setter method for class attribute
     * @param quality - new quality for course (string)
     */
    public void setQuality(String quality){
        // The string must match a constant name exactly, case included. Otherwise Enum.valueOf
        // throws IllegalArgumentException, and a null name throws NullPointerException.
        this.setQuality(Course.CourseQuality.valueOf(Course.CourseQuality.class, quality));
    }

    /**
     * Setter method for class attribute
     * @param quality - new quality for course (CourseQuality)
     */
    public void setQuality(Course.CourseQuality quality){
        this.mQuality = quality;
    }

    /**
     * Getter method for class attribute
     * @return quality of course (CourseQuality)
     */
    public Course.CourseQuality getQuality(){
        return this.mQuality;
    }

    /**
     * Setter method for class attribute
     * @param file - new file on Hub (SmbFile)
     */
    public void setFile(SmbFile file){
        this.mFile = file;
    }

    /**
     * Setter method for class attribute
     * @param size - new file size of Course on Hub (long)
     */
    public void setSize(long size) { this.mSize = size; }

    /**
     * Getter method for class attribute
     * @return file size of Course on Hub (long)
     */
    public long getSize() {
        return mSize;
    }

    /**
     * Getter method for class attribute
     * @return file (SmbFile)
     */
    public SmbFile getFile(){
        return this.mFile;
    }

    /**
     * Check, if SSIHubCourse is equivalent to a Course.
     * @param course - Course to check with (Course)
     * @param quality - Quality of Course
     * @return true -> SSIHubCourse is equivalent to a Course, false -> Otherwise
     */
    public boolean equals(Course course, Course.CourseQuality quality){

        // All three must agree: uid, language code and the given quality. Needs a non-null course
        // and a language set on this object.
        return (mUid == course.getUid() && mLanguage.equals(course.getLangShort()) && mQuality == quality);
    }

    @Override
    public boolean equals(Object object){

        if(object != null && object instanceof Course) {

            Course course = (Course) object;

            // Against a Course the quality is ignored, so any quality of the same uid and language
            // counts as equal. Any other object falls back to identity comparison.
            return (mUid == course.getUid() && mLanguage.equals(course.getLangShort()));
        }

        return super.equals(object);
    }

    @Override
    public String toString() {
        // The default locale affects only how numbers are formatted. Unset fields print as -1 or
        // null.
        return String.format(Locale.getDefault(), "uID: %d - Language: %s - Timestamp: %d - Size: %d - Quality: %s", this.getUid(), this.getLanguage(), this.getTimestamp(), this.getSize(), this.getQuality());
    }

    /**
     * Three states for a Hub lookup, with SEARCHING between not found and found.
     */
    public enum HubAvailability {
        NOT_AVAILABLE, SEARCHING, AVAILABLE
    }
}
