package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrodor.pelrodor.model.Bookmark;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

/**
 * Data source to read from and write to the BOOKMARK table
 */
public class BookmarkDataSource {

    // Database fields
    private SQLiteDatabase mDatabase;
    /**
     * Comes from DBHelper.getInstance rather than being constructed here; close() closes this
     * helper.
     */
    private DBHelper mDBHelper;
    Context mContext;

    public BookmarkDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    /**
     * Must be called before any other method here, since mDatabase is only assigned in this
     * method.
     */
    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }


    /**
     * Uses the masterid from the session and creates a bookmark with locally created flag.
     * A previously locally deleted bookmark for the page is restored instead.
     *
     * @return bookmark object
     */
    public Bookmark createLocalBookmark(Long _pageId) {

        // Stays null when no user is logged in or the master id is missing or empty, so callers
        // must handle a null result.
        Bookmark bookmark = null;
        //Get the user's masterID
        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // A soft-deleted row for the page is revived rather than inserted again, so the page
            // keeps one row with its existing bookmark_id and flags.
            if (getDeletedBookmarkByPageId(_pageId)!=null) {
                bookmark = getDeletedBookmarkByPageId(_pageId);
                bookmark.setDeletedLocally(false);
                updateBookmark(bookmark);
                // Re-read after the update; this lookup filters on deleted_locally = 0, so it
                // finds the row that was just restored.
                bookmark = getBookmarkByPageId(_pageId);
            } else {
                //Create the bookmark
                bookmark = createBookmark(null, _pageId, masterId, true, false);
            }
        }
        return bookmark;
    }


    /**
     * @return bookmark object
     */
    public Bookmark createBookmark(Long _bookmarkId, Long _pageId, String _masterId, Boolean _createdLocally, Boolean _deletedLocally) {

        ContentValues values = new ContentValues();
        // createLocalBookmark passes null here, so a bookmark made on the device has no
        // bookmark_id until one is written later.
        values.put("bookmark_id", _bookmarkId);
        values.put("page_id", _pageId);
        values.put("master_id", _masterId);
        // Booleans are stored by SQLite as 1 or 0, which is why the queries below compare these
        // flags with "1" and "0".
        values.put("created_locally", _createdLocally);
        values.put("deleted_locally", _deletedLocally);
        long insertId = mDatabase.insert("bookmark", null,
                values);
        // Re-query by the new row id so the returned object carries the generated _id and the
        // values as stored.
        Cursor cursor = mDatabase.query("bookmark", null, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Bookmark newBookmark = cursorToBookmark(cursor);
        cursor.close();

        return newBookmark;

    }

    /**
     * Retrieves all the local bookmarks to be sent to server
     *
     * @return list of bookmark objects
     */
    public ArrayList<Bookmark> getBookmarksCreatedLocally() {

        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        Bookmark bookmark;

        //Get the user's masterID
        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {

            // Bookmarks made on the device and still live; these are the ones still waiting to be
            // sent.
            String selection = "master_id = ? AND created_locally = ? AND deleted_locally = ? ";
            String[] selectionArgs = {masterId, String.valueOf(1), String.valueOf(0)};

            // Ordered by _id, so the oldest local bookmark comes first.
            Cursor cursor = mDatabase.query("bookmark", null, selection , selectionArgs,
                     null, null, "_id asc ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmark = cursorToBookmark(cursor);
                bookmarks.add(bookmark);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return bookmarks;
    }

    /**
     * Retrieves all the locally deleted bookmarks to be sent to server
     *
     * @return list of bookmark objects
     */
    public ArrayList<Bookmark> getBookmarksDeletedLocally() {

        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        Bookmark bookmark;

        //Get the user's masterID
        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {

            // No created_locally filter is needed, because deleteBookmark removes locally created
            // rows outright instead of flagging them.
            String selection = "master_id = ? AND deleted_locally = ? ";
            String[] selectionArgs = {masterId, String.valueOf(1)};

            Cursor cursor = mDatabase.query("bookmark", null, selection , selectionArgs,
                    null, null, "_id asc ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmark = cursorToBookmark(cursor);
                bookmarks.add(bookmark);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return bookmarks;
    }

    /**
     * If the bookmark was created locally and has not been synced, delete bookmark
     * Else update the deleted locally flag
     * @return number of deleted rows
     */
    public int deleteBookmark(Bookmark _bookmark) {

        // Stays 0 on the soft-delete path even when the update succeeds, so the result only counts
        // hard deletes.
        int result = 0;

        // A bookmark that exists only on the device has nothing to undo remotely and is removed.
        // Any other bookmark keeps its row and is flagged, so the deletion can still be reported.
        if (_bookmark.getCreatedLocally()) {
            String whereClause = "_id =  ? ";
            String[] whereArgs = {String.valueOf(_bookmark.getId())};
            result = mDatabase.delete("bookmark", whereClause, whereArgs);
        } else {
            _bookmark.setDeletedLocally(true);
            updateBookmark(_bookmark);
        }

        return result;

    }

    /**
     * Deletes the current signed in user's bookmarks
     *
     * @return deleted bookmarks count
     */
    public int deleteCurrentUserBookmarks() {

        int result = 0;
        //get the master id
        String masterId = Util.getMasterId(mContext);

        // Only rows of the signed-in master id are removed, so bookmarks of other users on the
        // device remain.
        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            String whereClause = "master_id =  ? ";
            String[] whereArgs = {masterId};
            result = mDatabase.delete("bookmark", whereClause, whereArgs);
        }

        return result;
    }

    /**
     * Updates the bookmark objects in the DB
     *
     * @return int 1-updated 0-not updated
     */
    public int updateBookmark(Bookmark _bookmark) {

        //Create a content object and put all the fields from the bookmark onject
        ContentValues cv = new ContentValues();
        // Every column is written, including nulls, so a field left null on the object clears the
        // stored value.
        cv.put("bookmark_id", _bookmark.getBookmarkId());
        cv.put("master_id", _bookmark.getMasterId());
        cv.put("page_id", _bookmark.getPageId());
        cv.put("created_locally", _bookmark.getCreatedLocally());
        cv.put("deleted_locally", _bookmark.getDeletedLocally());

        //Make an update call
        String whereClause = "_id =  ? ";
        String[] whereArgs = {String.valueOf(_bookmark.getId())};

        // Returns the number of rows changed: 1 when a row with this _id exists, 0 otherwise.
        return mDatabase.update("bookmark", cv, whereClause, whereArgs);

    }


    /**
     * @param _pageIds - list of pages of interests
     * @return bookmarks that have been created for the page list
     */
    public ArrayList<Bookmark> getBookmarksByPageIds(ArrayList<Long> _pageIds) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        Bookmark bookmark;

        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // Page ids are joined into the SQL text itself. For example, [3, 7] gives "page_id IN
            // (3,7)". An empty list gives "IN ()", which SQLite accepts and which matches no rows.
            String bookmarkQuery = "page_id IN (" + TextUtils.join(",", _pageIds) + ") AND master_id = ? AND deleted_locally = ? ";
            String selection[] = {masterId, String.valueOf(0)};

            Cursor cursor = mDatabase.query("bookmark", null, bookmarkQuery, selection, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmark = cursorToBookmark(cursor);
                bookmarks.add(bookmark);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return bookmarks;

    }

    /**
     * @return the bookmark for the page id
     */
    public Bookmark getBookmarkByPageId(Long _pageId) {
        Bookmark bookmark = null;

        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // Only live bookmarks match; if several rows share the page, the first one returned by
            // the query wins.
            String bookmarkQuery = "page_id = ? AND master_id = ? AND deleted_locally = ? ";
            String selection[] = {String.valueOf(_pageId), masterId, String.valueOf(0)};

            Cursor cursor = mDatabase.query("bookmark", null, bookmarkQuery, selection, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                bookmark = cursorToBookmark(cursor);
            }

            cursor.close();
        }

        return bookmark;
    }


    /**
     * @return the locally deleted bookmark for the page id
     */
    public Bookmark getDeletedBookmarkByPageId(Long _pageId) {
        Bookmark bookmark = null;

        String masterId = Util.getMasterId(mContext);

        if (Util.isLoggedIn(mContext) && masterId != null && !masterId.isEmpty()) {
            // Same lookup as getBookmarkByPageId, but only for rows flagged deleted_locally = 1.
            String bookmarkQuery = "page_id = ? AND master_id = ? AND deleted_locally = ? ";
            String selection[] = {String.valueOf(_pageId), masterId, String.valueOf(1)};

            Cursor cursor = mDatabase.query("bookmark", null, bookmarkQuery, selection, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                bookmark = cursorToBookmark(cursor);
            }

            cursor.close();
        }

        return bookmark;
    }


    /**
     * Utility method to convert cursor data to a bookmark object
     *
     * @return bookmark
     */
    private Bookmark cursorToBookmark(Cursor cursor) {
        // Reads only the row the cursor is currently on, so callers must position it first.
        Bookmark bookmark = null;

        Long id = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("_id"))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }

        if (!id.equals(null)) {

            Long bookmarkId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("bookmark_id"))) {
                bookmarkId = cursor.getLong(cursor.getColumnIndexOrThrow("bookmark_id"));
            }

            Long pageId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("page_id"))) {
                pageId = cursor.getLong(cursor.getColumnIndexOrThrow("page_id"));
            }

            String masterId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("master_id"))) {
                masterId = cursor.getString(cursor.getColumnIndexOrThrow("master_id"));
            }

            Boolean createdLocally = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("created_locally"))) {
                // Any positive stored value counts as true, not only 1.
                createdLocally = cursor.getInt(cursor.getColumnIndexOrThrow("created_locally"))>0;
            }

            Boolean deletedLocally = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("deleted_locally"))) {
                deletedLocally = (cursor.getInt(cursor.getColumnIndexOrThrow("deleted_locally")) <= 0) ? false : true;
            }
            bookmark = new Bookmark(id, bookmarkId, pageId, masterId, createdLocally, deletedLocally);
        }
        return bookmark;
    }
}
