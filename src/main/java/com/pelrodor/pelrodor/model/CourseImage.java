/*
 * Holds a course's image as raw bytes, together with its own id, the owning course's id and a
 * timestamp.
 */
package com.pelrodor.pelrodor.model;

public class CourseImage {

	private Long mId;
	private Long mCourseId;
	private Long mTimestamp;
	/**
	 * The array is stored and returned by reference, so a caller that changes it also changes this
	 * object's image.
	 */
	private byte[] mImage;
	
	public CourseImage(Long _id, Long _courseId, Long _timestamp, byte[] _image) {
		this.mId = _id;
		this.mCourseId = _courseId;
		this.mTimestamp = _timestamp;
		this.mImage = _image;
	}
	
	public Long getId() {
		return this.mId;
	}
	public void setId(Long _id) {
		this.mId = _id;
	}
	public Long getCourseId() {
		return this.mCourseId;
	}
	public void setCourseId(Long _courseId) {
		this.mCourseId = _courseId;
	}
	public Long getTimestamp() {
		return this.mTimestamp;
	}
	public void setTimestamp(Long _timestamp) {
		this.mTimestamp = _timestamp;
	}
	public byte[] getImage() {
		return this.mImage;
	}
	public void setImage(byte[] _image) {
		this.mImage = _image;
	}

	/**
	 * Prints only the ids and timestamp; the image bytes are left out.
	 */
	@Override
	public String toString() {
		return "CourseImage [mId=" + mId + ", mCourseId=" + mCourseId
				+ ", mTimestamp=" + mTimestamp
				+ "]";
	}
	
}
