/*
 * Writes, deletes and lists quiz result rows in the quiz table, mapping each row to a Quiz object.
 * open() must run first to set the database handle used by the other methods.
 */
package com.pelrodor.pelrodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.pelrodor.pelrodor.model.Quiz;

import java.util.ArrayList;

public class QuizDataSource {

    /**
     * Null until open() is called.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDBHelper;
    Context mContext;

    public QuizDataSource(Context _context) {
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
     * Only non-null fields are inserted. The new row id is not returned, so callers get ids back
     * only through getAll.
     */
    public void create(Quiz _quiz) {
        ContentValues values = new ContentValues();
        if (_quiz.getMasterId() != null) {
            values.put("master_id", _quiz.getMasterId());
        }
        if (_quiz.getCourseId() != null) {
            values.put("course_id", _quiz.getCourseId());
        }
        if (_quiz.getQuizId() != null) {
            values.put("quiz_id", _quiz.getQuizId());
        }
        if (_quiz.getPassed() != null) {
            values.put("passed", _quiz.getPassed());
        }
        if (_quiz.getPercent() != null) {
            values.put("percent", _quiz.getPercent());
        }
        mDatabase.insert("quiz", null, values);
    }

    /**
     * Deletes by row id and returns the number of rows removed, 0 when nothing matched.
     */
    public int delete(Quiz _quiz) {
        String where = BaseColumns._ID + " =  ? ";
        String[] whereArgs = {String.valueOf(_quiz.getId())};
        int rowsAffected = mDatabase.delete("quiz", where, whereArgs);
        return rowsAffected;
    }

    /**
     * Returns every row in whatever order the query yields, since no ordering is given; an empty
     * table gives an empty list.
     */
    public ArrayList<Quiz> getAll() {
        ArrayList<Quiz> quizList = new ArrayList<Quiz>();
        Cursor cursor = mDatabase.query("quiz", null, null,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Quiz newQuiz = cursorToQuiz(cursor);
            quizList.add(newQuiz);
            cursor.moveToNext();
        }
        cursor.close();
        return quizList;
    }

    /**
     * Every column other than the id is read as a string, so numeric values such as passed or
     * percent come back in text form.
     */
    private Quiz cursorToQuiz(Cursor cursor) {
        Quiz quiz = null;
        Long id = null;
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        }
        if (!id.equals(null)) {
            String masterId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("master_id"))) {
                masterId = cursor.getString(cursor.getColumnIndexOrThrow("master_id"));
            }
            String courseId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("course_id"))) {
                courseId = cursor.getString(cursor.getColumnIndexOrThrow("course_id"));
            }
            String quizId = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("quiz_id"))) {
                quizId = cursor.getString(cursor.getColumnIndexOrThrow("quiz_id"));
            }
            String passed = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("passed"))) {
                passed = cursor.getString(cursor.getColumnIndexOrThrow("passed"));
            }
            String percent = null;
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("percent"))) {
                percent = cursor.getString(cursor.getColumnIndexOrThrow("percent"));
            }

            // The Quiz gets the row's _ID as its id, separate from the quiz_id column.
            quiz = new Quiz(id, masterId, courseId, quizId, passed, percent);
        }
        return quiz;
    }
}
