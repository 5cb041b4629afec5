/*
 * Records one progress point for a course: a page id inside a course id, tagged with a string
 * master id, a timestamp and a row id. All values are nullable boxed types, set in the constructor
 * and changeable through setters.
 */
package com.pelrodor.pelrodor.model;

public class CourseProgress {

	private Long id;
	/**
	 * Unlike the other ids here, this one is a String, so it is compared and stored as text.
	 */
	private String masterId;
	private Long courseId;
	private Long pageId;
	private Long timestamp;
	
	public CourseProgress(Long _id, String _masterId, Long _courseId, Long _pageId, Long _timestamp) {
		this.id = _id;
		this.masterId = _masterId;
		this.courseId = _courseId;
		this.pageId = _pageId;
		this.timestamp = _timestamp;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long _id) {
		this.id = _id;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String _masterId) {
		this.masterId = _masterId;
	}
	public Long getCourseId() {
		return courseId;
	}
	public void setCourseId(Long _courseId) {
		this.courseId = _courseId;
	}
	public Long getPageId() {
		return pageId;
	}
	public void setPageId(Long _pageId) {
		this.pageId = _pageId;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long _timestamp) {
		this.timestamp = _timestamp;
	}

	@Override
	public String toString() {
		return "CourseProgress [id=" + id
				+ ", masterId=" + masterId + ", courseId="
				+ courseId + ", pageId=" + pageId + ", timestamp="
				+ timestamp + "]";
	}
	
	
}
