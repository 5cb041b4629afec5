/*
 * Carries one hand signal with its text, two image URLs and the downloaded image bytes; only the
 * thumbnail and image bytes have setters, so everything else is fixed at construction.
 */
package com.pelrodor.pelrodor.model;

/**
 * A hand signal with its thumbnail and full image, as stored in the signal table.
 */
public class Signal {

	private String mKey;
	private String mTitle;
	private String mDescription;
	private String mThumbURL;
	private String mImageURL;
	/**
	 * Byte arrays are kept by reference and may be null until setThumb or setImage fills them.
	 */
	private byte[] mThumb;
	private byte[] mImage;
	/**
	 * Boxed, so it can be null; it is returned exactly as given.
	 */
	private Integer mSort;

	public Signal(String _key, String _title, String _description, String _thumbURL,
				  String _imageURL, byte[] _thumb, byte[] _image, Integer _sort) {
		this.mKey = _key;
		this.mTitle = _title;
		this.mDescription = _description;
		this.mThumbURL = _thumbURL;
		this.mImageURL = _imageURL;
		this.mThumb = _thumb;
		this.mImage = _image;
		this.mSort = _sort;
	}

	public String getKey() {
		return this.mKey;
	}
	public String getTitle() {
		return this.mTitle;
	}
	public String getDescription() {
		return this.mDescription;
	}
	public String getThumbURL() {
		return this.mThumbURL;
	}
	public String getImageURL() {
		return this.mImageURL;
	}
	public byte[] getThumb() {
		return this.mThumb;
	}
	public void setThumb(byte[] _thumb) {
		this.mThumb = _thumb;
	}
	public byte[] getImage() {
		return this.mImage;
	}
	public void setImage(byte[] _image) {
		this.mImage = _image;
	}
	public Integer getSort() {
		return this.mSort;
	}
}
