/*
 * Holds one diving table and the list of its page-image URLs; all fields are set once by the
 * constructor and exposed through getters only, with no setters.
 */
package com.pelrodor.pelrodor.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A diving table (row of diving_table) with the URLs of its page images (rows of table_url).
 */
public class Table {

	private Long mId;
	private Date mDateCreated;
	private Date mLastUpdated;
	private Long mFileId;
	private String mName;
	private String mType;
	/**
	 * Boxed counts and flags (mPages, mSortOrder, mActive) may be null, so callers unboxing them
	 * must check first.
	 */
	private Integer mPages;
	private String mOrientation;
	private String mUnits;
	private String mDescription;
	private Integer mSortOrder;
	private Boolean mActive;
	private Date mTimestamp;
	/**
	 * The list is shared with the caller: a non-null list passed in is stored as is and
	 * getImageURLs returns that same ArrayList, so adding to it changes this table.
	 */
	private ArrayList<String> mImageURLs;

	/**
	 * Argument order follows the field order above; several neighbours share a type (Date, String,
	 * Integer), so a swapped pair compiles without error.
	 */
	public Table(Long _id, Date _dateCreated, Date _lastUpdated, Long _fileId, String _name,
				 String _type, Integer _pages, String _orientation, String _units,
				 String _description, Integer _sortOrder, Boolean _active, Date _timestamp,
				 ArrayList<String> _imageURLs) {
		this.mId = _id;
		this.mDateCreated = _dateCreated;
		this.mLastUpdated = _lastUpdated;
		this.mFileId = _fileId;
		this.mName = _name;
		this.mType = _type;
		this.mPages = _pages;
		this.mOrientation = _orientation;
		this.mUnits = _units;
		this.mDescription = _description;
		this.mSortOrder = _sortOrder;
		this.mActive = _active;
		this.mTimestamp = _timestamp;
		// Never null: createTable calls isEmpty() on it.
		this.mImageURLs = (_imageURLs != null) ? _imageURLs : new ArrayList<String>();
	}

	public Long getId() {
		return this.mId;
	}
	public Date getDateCreated() {
		return this.mDateCreated;
	}
	public Date getLastUpdated() {
		return this.mLastUpdated;
	}
	public Long getFileId() {
		return this.mFileId;
	}
	public String getName() {
		return this.mName;
	}
	public String getType() {
		return this.mType;
	}
	public Integer getPages() {
		return this.mPages;
	}
	public String getOrientation() {
		return this.mOrientation;
	}
	public String getUnits() {
		return this.mUnits;
	}
	public String getDescription() {
		return this.mDescription;
	}
	public Integer getSortOrder() {
		return this.mSortOrder;
	}
	public Boolean getActive() {
		return this.mActive;
	}
	public Date getTimestamp() {
		return this.mTimestamp;
	}
	public ArrayList<String> getImageURLs() {
		return this.mImageURLs;
	}
}
