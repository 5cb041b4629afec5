/*
 * Holds one course bookmark as a plain mutable record. It keeps a local id, a bookmark id, the
 * page it points to, and a master id. Two flags mark whether it was created or deleted on the
 * device, for code that reconciles local and remote bookmarks. As a ListItem it always reports
 * itself as a regular row, never as a section header.
 */
package com.pelrodor.pelrodor.model;

/**
 * Model representing a course bookmark.
 */
public class Bookmark implements ListItem {
    private Long mId;
    private Long mBookmarkId;
    private Long mPageId;
    private String mMasterId;
    /**
     * The flags are boxed Booleans and may be null, so callers must not unbox them without
     * checking.
     */
    private Boolean mCreatedLocally;
    private Boolean mDeletedLocally;

    public Bookmark(Long _id, Long _bookmarkId, Long _pageId, String _masterId, Boolean _createdLocally, Boolean _deletedLocally) {
        this.mId = _id;
        this. mBookmarkId = _bookmarkId;
        this.mPageId = _pageId;
        this.mMasterId = _masterId;
        this.mCreatedLocally = _createdLocally;
        this.mDeletedLocally = _deletedLocally;
    }

    public Long getId() {
        return mId;
    }
    public void setId(Long _id) {
        this.mId = _id;
    }
    public Long getBookmarkId() {
        return mBookmarkId;
    }
    public void setBookmarkId(Long _bookmarkId) {
        this.mBookmarkId = _bookmarkId;
    }
    public Long getPageId() {
        return mPageId;
    }
    public void setPageId(Long _pageId) {
        this.mPageId = _pageId;
    }
    public String getMasterId() {
        return mMasterId;
    }
    public void setMasterId(String _masterId) {
        this.mMasterId = _masterId;
    }
    public Boolean getCreatedLocally() {
        return mCreatedLocally;
    }
    public void setCreatedLocally(Boolean _createdLocally) {
        this.mCreatedLocally = _createdLocally;
    }
    public Boolean getDeletedLocally() {
        return mDeletedLocally;
    }
    public void setDeletedLocally(Boolean _deletedLocally) {
        this.mDeletedLocally = _deletedLocally;
    }

    /**
     * Constant false, so any list that mixes sections and items draws every bookmark as an
     * ordinary entry.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
