package com.pelrodor.pelrodor.model;

/**
 * A quiz result taken offline, kept in the quiz table until it is sent. passed and percent are
 * text (e.g. "true").
 */
public class Quiz {

	private Long mId;
	private String mMasterId;
	private String mCourseId;
	private String mQuizId;
	private String mPassed;
	private String mPercent;

	public Quiz(Long _id, String _masterId, String _courseId, String _quizId, String _passed,
				String _percent) {
		this.mId = _id;
		this.mMasterId = _masterId;
		this.mCourseId = _courseId;
		this.mQuizId = _quizId;
		this.mPassed = _passed;
		this.mPercent = _percent;
	}

	public Long getId() {
		return this.mId;
	}
	public String getMasterId() {
		return this.mMasterId;
	}
	public String getCourseId() {
		return this.mCourseId;
	}
	public String getQuizId() {
		return this.mQuizId;
	}
	public String getPassed() {
		return this.mPassed;
	}
	public String getPercent() {
		return this.mPercent;
	}
}
