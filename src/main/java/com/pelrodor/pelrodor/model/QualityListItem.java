package com.pelrodor.pelrodor.model;

import com.pelrodor.pelrodor.fragments.CoursesFragment;

/**
 * Implements a list entry, which holds information on a subset of a course.
 *
 */
public class QualityListItem {
    
    /**
     * Defaults for the empty constructor: no title, size -1 as "unknown", no quality and both
     * availability flags false.
     */
    private String mTitle = null; // Title of quality subset
    private long mSize = -1; // Size of quality subset
    private Course.CourseQuality mQuality; // Type of quality subset
    /**
     * The two flags are independent and may both be true. Neither flag is consulted by the
     * download quality mappings below.
     */
    private boolean mOnHubAvailable = false; // flag -> Course is on SSI Hub
    private boolean mOnInternetAvailable = false; // flag -> Course is on SSI Web Server

    /**
     * Constructor - simple constructor
     */
    public QualityListItem(){}

    /**
     * Constructor
     * @param title - title of quality subset
     * @param size - size of quality subset
     * @param quality - type of quality subset
     * @param onHubAvailable - flag -> Course is on SSI Hub
     * @param onInternetAvailable - flag -> Course is on SSI Web server
     */
    public QualityListItem(String title, long size, Course.CourseQuality quality, boolean onHubAvailable, boolean onInternetAvailable){
        this.mTitle = title;
        this.mSize = size;
        this.mQuality = quality;
        this.mOnHubAvailable = onHubAvailable;
        this.mOnInternetAvailable = onInternetAvailable;
    }

    /**
     * Setter method for class attribute
     * @param title - new title of quality subset
     */
    public void setTitle(String title){
        this.mTitle = title;
    }

    /**
     * Getter method for class attribute
     * @return - title of quality subset
     */
    public String getTitle(){
        return this.mTitle;
    }

    /**
     * Setter method for class attribute
     * @param size - new size of quality subset
     */
    public void setSize(long size){
        this.mSize = size;
    }

    /**
     * Getter method for class attribute
     * @return - size of quality subset
     */
    public long getSize(){
        return this.mSize;
    }

    /**
     * Setter method for class attribute
     * @param quality - new type of quality subset
     */
    public void setQuality(Course.CourseQuality quality){
        this.mQuality = quality;
    }

    /**
     * Getter method for class attribute
     * @return - type of quality subset
     */
    public Course.CourseQuality getQuality(){
        return this.mQuality;
    }

    /**
     * Mapping from class attribute to CoursesFragment DownloadTaskQuality for Hub download
     * @return type of DownloadTaskQuality
     */
    public CoursesFragment.DownloadTaskQuality getHubDownloadQuality(){

        // Returns null when no quality is set or when the quality is none of SQ, NO and HQ.
        CoursesFragment.DownloadTaskQuality downloadQuality = null;

        // Needed because a switch on a null enum value throws NullPointerException.
        if(mQuality != null){

            switch (mQuality){
                case SQ: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.HUB_STANDARD;
                }
                break;
                case NO: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.HUB_NO_VIDEOS;
                }
                break;
                case HQ: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.HUB_HQ_VIDEOS;
                }
                break;
            }
        }

        return downloadQuality;
    }

    /**
     * Mapping from class attribute to CoursesFragment DownloadTaskQuality for Internet download
     * @return type of DownloadTaskQuality
     */
    public CoursesFragment.DownloadTaskQuality getInternetDownloadQuality(){

        // Same rule as getHubDownloadQuality, but it maps to the non-Hub values: SQ gives
        // STANDARD, NO gives NO_VIDEOS and HQ gives HQ_VIDEOS. It is null in the same cases.
        CoursesFragment.DownloadTaskQuality downloadQuality = null;

        if(mQuality != null){

            switch (mQuality){
                case SQ: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.STANDARD;
                }
                break;
                case NO: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.NO_VIDEOS;
                }
                break;
                case HQ: {
                    downloadQuality = CoursesFragment.DownloadTaskQuality.HQ_VIDEOS;
                }
                break;
            }
        }

        return downloadQuality;
    }

    /**
     * Setter method for class attribute
     * @param available - new download availability on SSI Hub
     */
    public void setHubAvailability(boolean available){
        this.mOnHubAvailable = available;
    }

    /**
     * Getter method for class attribute
     * @return - download availability on SSI Hub
     */
    public boolean getHubAvailability(){
        return this.mOnHubAvailable;
    }

    /**
     * Setter method for class attribute
     * @param available - new download availability on SSI web server
     */
    public void setInternetAvailability(boolean available){
        this.mOnInternetAvailable = available;
    }

    /**
     * Getter method for class attribute
     * @return - download availability on SSI web server
     */
    public boolean getInternetAvailability(){
        return this.mOnInternetAvailable;
    }
}
