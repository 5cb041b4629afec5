package com.pelrodor.pelrodor.model;

/**
 * One selectable value of a logbook category (e.g. "gas"). The value is a localization key.
 */
public class LogbookVar {

	private Long mId;
	private String mCategory;
	private String mValue;

	public LogbookVar() {
	}

	public LogbookVar(Long _id, String _category, String _value) {
		this.mId = _id;
		this.mCategory = _category;
		this.mValue = _value;
	}

	public Long getId() {
		return this.mId;
	}
	public void setId(Long _id) {
		this.mId = _id;
	}
	public String getCategory() {
		return this.mCategory;
	}
	public void setCategory(String _category) {
		this.mCategory = _category;
	}
	public String getValue() {
		return this.mValue;
	}
	public void setValue(String _value) {
		this.mValue = _value;
	}
}
