/*
 * Holds one certification card as a plain mutable bean: each of the 18 fields has a getter and a
 * setter that read or assign it directly, with no validation, defaulting or copying. The
 * no-argument constructor leaves every field null so it can be filled step by step through
 * setters, while the full constructor sets all fields at once in column order.
 */
package com.pelrodor.pelrodor.model;

import java.util.Date;

/**
 * A certification card (c-card) of the user, as stored in the certification table.
 */
public class Certification {

	/**
	 * Boxed, so it stays null until set; the no-argument constructor leaves it and every other
	 * field that way.
	 */
	private Long mId;
	private Date mDateCreated;
	private Date mLastUpdated;
	private String mUid;
	/**
	 * Front and back images are raw byte arrays kept by reference: the constructor, getters and
	 * setters pass the same array instance, so changes made to a returned array show up in this
	 * object.
	 */
	private byte[] mImageFront;
	private byte[] mImageBack;
	private String mCourseName;
	private String mCourseShort;
	private String mCourseId;
	/**
	 * Boxed Integer that stays null when no dive count is given, so callers that unbox it must
	 * check first.
	 */
	private Integer mDives;
	/**
	 * Date objects are stored by reference, like the image arrays, so mutating a returned Date
	 * changes this card.
	 */
	private Date mIssuedDate;
	private Date mExpiresDate;
	private String mInstructorNumber;
	private String mInstructorName;
	private String mDivecenterNumber;
	private String mDivecenterName;
	private String mDivecenterCity;
	private String mDivecenterCountry;

	public Certification() {
	}

	/**
	 * The 18 parameters are positional and many share a type (String, Date), so swapping two
	 * arguments compiles silently and stores values in the wrong fields; keep call sites in the
	 * same order as this list.
	 */
	public Certification(Long _id,
						 Date _dateCreated,
						 Date _lastUpdated,
						 String _uid,
						 byte[] _imageFront,
						 byte[] _imageBack,
						 String _courseName,
						 String _courseShort,
						 String _courseId,
						 Integer _dives,
						 Date _issuedDate,
						 Date _expiresDate,
						 String _instructorNumber,
						 String _instructorName,
						 String _divecenterNumber,
						 String _divecenterName,
						 String _divecenterCity,
						 String _divecenterCountry) {
		this.mId = _id;
		this.mDateCreated = _dateCreated;
		this.mLastUpdated = _lastUpdated;
		this.mUid = _uid;
		this.mImageFront = _imageFront;
		this.mImageBack = _imageBack;
		this.mCourseName = _courseName;
		this.mCourseShort = _courseShort;
		this.mCourseId = _courseId;
		this.mDives = _dives;
		this.mIssuedDate = _issuedDate;
		this.mExpiresDate = _expiresDate;
		this.mInstructorNumber = _instructorNumber;
		this.mInstructorName = _instructorName;
		this.mDivecenterNumber = _divecenterNumber;
		this.mDivecenterName = _divecenterName;
		this.mDivecenterCity = _divecenterCity;
		this.mDivecenterCountry = _divecenterCountry;
	}

	public Long getId() {
		return this.mId;
	}
	public void setId(Long _id) {
		this.mId = _id;
	}
	public Date getDateCreated() {
		return this.mDateCreated;
	}
	public void setDateCreated(Date _dateCreated) {
		this.mDateCreated = _dateCreated;
	}
	public Date getLastUpdated() {
		return this.mLastUpdated;
	}
	public void setLastUpdated(Date _lastUpdated) {
		this.mLastUpdated = _lastUpdated;
	}
	public String getUid() {
		return this.mUid;
	}
	public void setUid(String _uid) {
		this.mUid = _uid;
	}
	public byte[] getImageFront() {
		return this.mImageFront;
	}
	public void setImageFront(byte[] _imageFront) {
		this.mImageFront = _imageFront;
	}
	public byte[] getImageBack() {
		return this.mImageBack;
	}
	public void setImageBack(byte[] _imageBack) {
		this.mImageBack = _imageBack;
	}
	public String getCourseName() {
		return this.mCourseName;
	}
	public void setCourseName(String _courseName) {
		this.mCourseName = _courseName;
	}
	public String getCourseShort() {
		return this.mCourseShort;
	}
	public void setCourseShort(String _courseShort) {
		this.mCourseShort = _courseShort;
	}
	public String getCourseId() {
		return this.mCourseId;
	}
	public void setCourseId(String _courseId) {
		this.mCourseId = _courseId;
	}
	public Integer getDives() {
		return this.mDives;
	}
	public void setDives(Integer _dives) {
		this.mDives = _dives;
	}
	public Date getIssuedDate() {
		return this.mIssuedDate;
	}
	public void setIssuedDate(Date _issuedDate) {
		this.mIssuedDate = _issuedDate;
	}
	public Date getExpiresDate() {
		return this.mExpiresDate;
	}
	public void setExpiresDate(Date _expiresDate) {
		this.mExpiresDate = _expiresDate;
	}
	public String getInstructorNumber() {
		return this.mInstructorNumber;
	}
	public void setInstructorNumber(String _instructorNumber) {
		this.mInstructorNumber = _instructorNumber;
	}
	public String getInstructorName() {
		return this.mInstructorName;
	}
	public void setInstructorName(String _instructorName) {
		this.mInstructorName = _instructorName;
	}
	public String getDivecenterNumber() {
		return this.mDivecenterNumber;
	}
	public void setDivecenterNumber(String _divecenterNumber) {
		this.mDivecenterNumber = _divecenterNumber;
	}
	public String getDivecenterName() {
		return this.mDivecenterName;
	}
	public void setDivecenterName(String _divecenterName) {
		this.mDivecenterName = _divecenterName;
	}
	public String getDivecenterCity() {
		return this.mDivecenterCity;
	}
	public void setDivecenterCity(String _divecenterCity) {
		this.mDivecenterCity = _divecenterCity;
	}
	public String getDivecenterCountry() {
		return this.mDivecenterCountry;
	}
	public void setDivecenterCountry(String _divecenterCountry) {
		this.mDivecenterCountry = _divecenterCountry;
	}
}
