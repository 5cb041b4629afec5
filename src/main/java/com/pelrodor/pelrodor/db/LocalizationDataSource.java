/*
 * Stores and reads localization rows and their key/value translations in the SQLite database,
 * mapping them to and from Localization objects. open() must be called before any other method,
 * since it sets the database handle that every query uses. Writes go through create and update,
 * which store the localization row and then write its translations into the translation table
 * under the row id. Reads go through cursorToLocalization, which builds the object from the
 * current row and runs a second query to load that row's translations. getAll filters rows by app
 * status, depending on the user's login and beta flags.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.pelrodor.pelrodor.model.Localization;
import com.pelrodor.pelrodor.util.Util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class LocalizationDataSource {

    /**
     * Database handle set by open(); it stays null until then, so every query method below needs
     * open() called first.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    /**
     * Context kept for the login and beta checks in getAll.
     */
    Context mContext;

    public LocalizationDataSource(Context _context) {
        mContext = _context;
        mDBHelper = DBHelper.getInstance(_context);
    }

    public void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close() {
        mDBHelper.close();
    }

    /**
     * Inserts the localization row and its translations, then reads the row back by its new id.
     * The returned object therefore carries the generated id and the stored values, including the
     * translations loaded by cursorToLocalization.
     */
    public Localization create(Localization _localization) {
        ContentValues values = new ContentValues();
        // Both dates are always written. The text columns below are written only when non-null and
        // non-empty, so an empty string leaves that column unset in the new row.
        values.put("date_created",
                Util.getDateForDB(_localization.getDateCreated()));
        values.put("last_updated",
                Util.getDateForDB(_localization.getLastUpdated()));
        if (_localization.getIso3() != null && !_localization.getIso3().isEmpty()) {
            values.put("iso3", _localization.getIso3());
        }
        if (_localization.getIso2() != null && !_localization.getIso2().isEmpty()) {
            values.put("iso2", _localization.getIso2());
        }
        if (_localization.getName() != null && !_localization.getName().isEmpty()) {
            values.put("name", _localization.getName());
        }
        if (_localization.getPortalCulturesName() != null &&
                !_localization.getPortalCulturesName().isEmpty()) {
            values.put("portal_cultures_name",
                    _localization.getPortalCulturesName());
        }
        if (_localization.getCulturesName() != null && !_localization.getCulturesName().isEmpty()) {
            values.put("cultures_name", _localization.getCulturesName());
        }
        if (_localization.getAppStatus() != null && !_localization.getAppStatus().isEmpty()) {
            values.put("app_status", _localization.getAppStatus());
        }
        // insertId is the new row's id, and the translation rows bind it as their localization id.
        long insertId = mDatabase.insert("localization", null, values);
        // With no translations the batch is skipped, and only the localization row exists.
        if (!_localization.getTranslations().isEmpty()) {
            // The statement gives no column list, so the three bound values (row id, translation
            // key, translation value) must match the translation table's column order.
            String sql = "INSERT INTO translation VALUES (?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            // All translation inserts share one transaction. If any execute throws,
            // setTransactionSuccessful is never reached and endTransaction rolls the batch back,
            // while the localization row inserted above stays.
            mDatabase.beginTransaction();
            try {
                for (Map.Entry<String, String> entry : _localization.getTranslations().entrySet()) {
                    // clearBindings resets the reused compiled statement before each entry is
                    // bound.
                    statement.clearBindings();
                    statement.bindLong(1, insertId);
                    statement.bindString(2, entry.getKey());
                    statement.bindString(3, entry.getValue());
                    statement.execute();
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
                statement.close();
            }
        }

        String where = BaseColumns._ID + " =  ? ";
        String[] whereArgs = {String.valueOf(insertId)};
        Cursor cursor = mDatabase.query("localization", null, where, whereArgs,
                null, null, null);
        // Reads the row just inserted so the result reflects what the database stored.
        cursor.moveToFirst();
        Localization newLocalization = cursorToLocalization(cursor);
        cursor.close();

        return newLocalization;
    }

    /**
     * Overwrites the row matched by the object's id and fully replaces its translations. Fields
     * whose getter gives null or an empty string are left out of the update and keep their stored
     * value, while last_updated is always written. date_created is never changed here.
     */
    public void update(Localization _localization) {
        ContentValues values = new ContentValues();
        values.put("last_updated",
                Util.getDateForDB(_localization.getLastUpdated()));
        if (_localization.getIso3() != null && !_localization.getIso3().isEmpty()) {
            values.put("iso3", _localization.getIso3());
        }
        if (_localization.getIso2() != null && !_localization.getIso2().isEmpty()) {
            values.put("iso2", _localization.getIso2());
        }
        if (_localization.getName() != null && !_localization.getName().isEmpty()) {
            values.put("name", _localization.getName());
        }
        if (_localization.getPortalCulturesName() != null &&
                !_localization.getPortalCulturesName().isEmpty()) {
            values.put("portal_cultures_name",
                    _localization.getPortalCulturesName());
        }
        if (_localization.getCulturesName() != null && !_localization.getCulturesName().isEmpty()) {
            values.put("cultures_name", _localization.getCulturesName());
        }
        if (_localization.getAppStatus() != null && !_localization.getAppStatus().isEmpty()) {
            values.put("app_status", _localization.getAppStatus());
        }
        String where = BaseColumns._ID + " =  ? ";
        String[] whereArgs = {String.valueOf(_localization.getId())};
        mDatabase.update("localization", values, where, whereArgs);

        // Old translations are removed first so the loop below writes exactly the object's current
        // set; an empty map leaves the localization with no translations.
        deleteTranslations(_localization);

        String sql = "INSERT INTO translation VALUES (?,?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(sql);
        // Same single-transaction batch as in create, bound to the existing id instead of a new
        // one.
        mDatabase.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : _localization.getTranslations().entrySet()) {
                statement.clearBindings();
                statement.bindLong(1, _localization.getId());
                statement.bindString(2, entry.getKey());
                statement.bindString(3, entry.getValue());
                statement.execute();
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            statement.close();
        }

        // Re-reads the updated row through cursorToLocalization; the result is not returned to the
        // caller.
        Cursor cursor = mDatabase.query("localization", null, where, whereArgs,
                null, null, null);
        cursor.moveToFirst();
        cursorToLocalization(cursor);
        cursor.close();
    }

    /**
     * Returns null when no row has that id, because isAfterLast right after moveToFirst is true
     * only for an empty result.
     */
    public Localization getById(Long _id) {
        Localization localization = null;
        String where = BaseColumns._ID + " =  ? ";
        String[] whereArgs = {
                String.valueOf(_id)
        };
        Cursor cursor = mDatabase.query("localization", null, where, whereArgs, null,
                null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            localization = cursorToLocalization(cursor);
        }
        cursor.close();
        return localization;
    }

    /**
     * Runs two queries: one resolves the iso3 code to an id, the second loads the full object with
     * translations. Returns null when no row has that code; if several rows share it, the first
     * row the query returns is used.
     */
    public Localization getByIso3(String _iso3) {
        Localization localization = null;
        Long id = getIdByIso3(_iso3);
        if (id != null) {
            localization = getById(id);
        }
        return localization;
    }

    private Long getIdByIso3(String _iso3) {
        Long id = null;
        String[] columns = {
                BaseColumns._ID
        };
        String where = "iso3 =  ? ";
        String[] whereArgs = {
                _iso3
        };
        Cursor cursor = mDatabase.query("localization", columns, where, whereArgs, null,
                null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            }
        }
        cursor.close();
        return id;
    }

    /**
     * Only rows with app_status 'live' are returned, plus 'beta' rows when the user is both logged
     * in and a beta user. For example, a 'beta' row is hidden from a logged-in user who is not a
     * beta user. Rows whose app_status is NULL match neither condition, and results are sorted by
     * name ascending.
     */
    public ArrayList<Localization> getAll() {
        ArrayList<Localization> localizations = new ArrayList<Localization>();
        String appStatusWhere = "app_status = 'live' ";
        if (Util.isLoggedIn(mContext) && Util.isBetaUser(mContext)) {
            appStatusWhere = appStatusWhere + "OR app_status = 'beta' ";
        }
        Cursor cursor = mDatabase.query("localization", null, appStatusWhere, null, null,
                null, "name asc ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Localization localization = cursorToLocalization(cursor);
            localizations.add(localization);
            cursor.moveToNext();
        }
        cursor.close();
        return localizations;
    }

    /**
     * Removes only the localization row; translation rows are removed through deleteTranslations.
     * Returns true when at least one row matched the id.
     */
    public Boolean delete(Localization _localization) {
        Boolean deleted = false;
        String where = BaseColumns._ID + " =  ? ";
        String[] whereArgs = {String.valueOf(_localization.getId())};
        int rowsAffected = mDatabase.delete("localization", where, whereArgs);
        if (rowsAffected > 0) {
            deleted = true;
        }
        return deleted;
    }

    /**
     * Returns true when at least one translation row was removed, so false for a localization that
     * had none.
     */
    public Boolean deleteTranslations(Localization _localization) {
        Boolean deleted = false;
        String where = "localization_id =  ? ";
        String[] whereArgs = {String.valueOf(_localization.getId())};
        int rowsAffected = mDatabase.delete("translation", where, whereArgs);
        if (rowsAffected > 0) {
            deleted = true;
        }
        return deleted;
    }

    /**
     * Expects the cursor to sit on a localization row that has every column. The date columns are
     * read as longs and given to Date, which treats them as milliseconds since the epoch.
     */
    public Localization cursorToLocalization(Cursor _cursor) {
        Long id = null;
        if (!_cursor.isNull(_cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
            id = _cursor.getLong(_cursor.getColumnIndexOrThrow(BaseColumns._ID));
        }
        Localization localization = null;
        if (!id.equals(null)) {
            Long created_ts = _cursor.getLong(_cursor.getColumnIndexOrThrow("date_created"));
            Long updated_ts = _cursor.getLong(_cursor.getColumnIndexOrThrow("last_updated"));

            String iso3 = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("iso3"))) {
                iso3 = _cursor.getString(_cursor.getColumnIndexOrThrow(
                        "iso3"));
            }

            String iso2 = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("iso2"))) {
                iso2 = _cursor.getString(_cursor.getColumnIndexOrThrow(
                        "iso2"));
            }

            String name = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("name"))) {
                name = _cursor.getString(_cursor.getColumnIndexOrThrow(
                        "name"));
            }

            String portalCulturesName = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow(
                    "portal_cultures_name"))) {
                portalCulturesName = _cursor.getString(_cursor.getColumnIndexOrThrow(
                        "portal_cultures_name"));
            }

            String culturesName = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("cultures_name"))) {
                culturesName = _cursor.getString(_cursor.getColumnIndexOrThrow(
                        "cultures_name"));
            }

            String appStatus = null;
            if (!_cursor.isNull(_cursor.getColumnIndexOrThrow("app_status"))) {
                appStatus = _cursor.getString(_cursor.getColumnIndexOrThrow("app_status"));
            }

            // Translations are passed as null here and filled in below from a second query on the
            // translation table.
            localization = new Localization(id, new Date(created_ts), new Date(updated_ts),
                    iso2, iso3, name, portalCulturesName, culturesName, appStatus, null);

            String whereTranslations = "localization_id =  ? ";
            String[] whereArgs = {String.valueOf(id)};
            Cursor translationsCursor = mDatabase.query("translation",
                    null, whereTranslations, whereArgs, null, null, null);
            // Each translation row for this id becomes a key/value entry put into the object's
            // translations.
            translationsCursor.moveToFirst();
            while (!translationsCursor.isAfterLast()) {
                localization.getTranslations().put(cursorToTranslation(translationsCursor).getKey(),
                        cursorToTranslation(translationsCursor).getValue());
                translationsCursor.moveToNext();
            }
            translationsCursor.close();
        }
        return localization;
    }

    /**
     * Reads the current translation row into a key/value pair; a NULL key or value stays null in
     * the entry.
     */
    public Map.Entry<String, String> cursorToTranslation(Cursor _translationsCursor) {
        String entryKey = null;
        if (!_translationsCursor.isNull(_translationsCursor.getColumnIndexOrThrow(
                "translation_key"))) {
            entryKey = _translationsCursor.getString(_translationsCursor.getColumnIndexOrThrow(
                    "translation_key"));
        }
        String entryValue = null;
        if (!_translationsCursor.isNull(_translationsCursor.getColumnIndexOrThrow(
                "translation_value"))) {
            entryValue = _translationsCursor.getString(_translationsCursor.getColumnIndexOrThrow(
                    "translation_value"));
        }
        Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(entryKey,
                entryValue);
        return entry;
    }
}
