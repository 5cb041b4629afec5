/*
 * Carries the few dive fields a list row needs, as a mutable bean whose getters and setters return
 * and assign fields directly.
 */
package com.pelrodor.pelrodor.model;

import java.util.Date;

/**
 * The subset of a Dive that a row of the dive list shows.
 */
public class DiveForRow {

	private Long mId;
	// Number and duration keep 0 unless set; the row unboxes them.
	private Integer mNumber = 0;
	private Date mDate;
	private Integer mDuration = 0;
	/**
	 * Depth is kept twice, in metres and in feet, as two independent fields; nothing here converts
	 * one into the other, so a caller setting one must set the other itself. Both stay null until
	 * set.
	 */
	private Integer mOdin_user_log_depth_m;
	private Integer mOdin_user_log_depth_ft;
	/**
	 * Primitive boolean, so it reads false until setLocationAvailable is called.
	 */
	private boolean mLocationAvailable;
	/**
	 * The site id and the site text are set separately; nothing here keeps them consistent with
	 * each other.
	 */
	private Long mSiteId;
	private String mSite;
	private String mBuddies;

	public DiveForRow() {
	}

	public Long getId() {
		return this.mId;
	}
	public void setId(Long _id) {
		this.mId = _id;
	}
	public Integer getNumber() {
		return this.mNumber;
	}
	public void setNumber(Integer _number) {
		this.mNumber = _number;
	}
	public Date getDate() {
		return this.mDate;
	}
	public void setDate(Date _date) {
		this.mDate = _date;
	}
	public Integer getDuration() {
		return this.mDuration;
	}
	public void setDuration(Integer _duration) {
		this.mDuration = _duration;
	}
	public Integer getOdin_user_log_depth_m() {
		return this.mOdin_user_log_depth_m;
	}
	public void setOdin_user_log_depth_m(Integer _odin_user_log_depth_m) {
		this.mOdin_user_log_depth_m = _odin_user_log_depth_m;
	}
	public Integer getOdin_user_log_depth_ft() {
		return this.mOdin_user_log_depth_ft;
	}
	public void setOdin_user_log_depth_ft(Integer _odin_user_log_depth_ft) {
		this.mOdin_user_log_depth_ft = _odin_user_log_depth_ft;
	}
	public boolean isLocationAvailable() {
		return this.mLocationAvailable;
	}
	public void setLocationAvailable(boolean _locationAvailable) {
		this.mLocationAvailable = _locationAvailable;
	}
	public Long getSiteId() {
		return this.mSiteId;
	}
	public void setSiteId(Long _siteId) {
		this.mSiteId = _siteId;
	}
	public String getSite() {
		return this.mSite;
	}
	public void setSite(String _site) {
		this.mSite = _site;
	}
	public String getBuddies() {
		return this.mBuddies;
	}
	public void setBuddies(String _buddies) {
		this.mBuddies = _buddies;
	}
}
