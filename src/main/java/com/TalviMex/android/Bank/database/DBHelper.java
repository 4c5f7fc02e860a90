package com.TalviMex.android.Bank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.TalviMex.android.Bank.handlers.SelectMainCatHandler;
import com.TalviMex.android.Bank.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The one access point to the local database (AppData, "testanalysis.db"): cached test JSON, test
 * ids of attempts, finished attempts with their answers, resume state and the category list.
 * The generic methods take the caller's table and raw WHERE text (and its arguments when given).
 * A table AppData does not create (test_list, user_detail) reads as no rows: null, 0 or nothing
 * changed.
 */
public class DBHelper {

    private static DBHelper instance;
    private final Context context;
    private final AppData appData;

    private DBHelper(Context context) {
        this.context = context;
        appData = new AppData(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    /**
     * One instance per application.
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DBHelper(app);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return appData.getWritableDatabase();
    }

    /**
     * True when the database is open.
     */
    public boolean dbOpenCheck() {
        return db().isOpen();
    }

    /**
     * Number of rows of table matching where.
     */
    public int getFullCount(String table, String where) {
        return getFullCount(table, where, null);
    }

    /**
     * As getFullCount, with the values of the where's "?" given in whereArgs.
     */
    public int getFullCount(String table, String where, String[] whereArgs) {
        Cursor c = null;
        try {
            c = db().query(table, new String[]{"COUNT(*)"}, where, whereArgs, null, null, null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The column's value in the first matching row, or null when no row matches.
     */
    public String getValue(String table, String column, String where) {
        Cursor c = null;
        try {
            c = db().query(table, new String[]{column}, where, null, null, null, null, "1");
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The column's value in every matching row, in orderBy order (empty when no row matches).
     */
    public String[] getValues(boolean distinct, String table, String column, String where, String orderBy) {
        Cursor c = null;
        try {
            c = db().query(distinct, table, new String[]{column}, where, null, null, null, orderBy, null);
            String[] values = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                values[i] = c.getString(0);
            }
            return values;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The matching rows with the given columns; the caller closes the cursor.
     */
    public Cursor getTableRecords(String table, String[] columns, String where, String orderBy) {
        return getTableRecords(table, columns, where, null, orderBy);
    }

    /**
     * As getTableRecords, with the values of the where's "?" given in whereArgs.
     */
    public Cursor getTableRecords(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        try {
            return db().query(table, columns, where, whereArgs, null, null, orderBy);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * test_info.test_attempted ("Y" once the attempt is finished) of the user's attempt of the
     * test, or "N" when the user has no finished attempt of it stored.
     */
    public String getTestAttemptedVal(String testId, String userId) {
        Cursor c = db().rawQuery("SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ? LIMIT 1",
                new String[]{testId, userId});
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "N";
        } finally {
            c.close();
        }
    }

    /**
     * Stores the test JSON the service sent for the user, replacing the row the user already had
     * for the test. timeFormatted is the total time as shown, totalTimeSec the same in seconds, and
     * testStarted 1 once the user has started the test from this JSON.
     */
    public void insertTestJson(String userId, String testId, String json, int isMock, int lang, String testName,
                               int totalQuestions, String timeFormatted, long totalTimeSec, int testStarted) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("test_id", testId);
        cv.put("Jsonstring", json);
        cv.put("isMock", isMock);
        cv.put("language", lang);
        cv.put("test_name", testName);
        cv.put("totalquestions", totalQuestions);
        cv.put("time", timeFormatted);
        cv.put("time_to_resume_test", totalTimeSec);
        cv.put("test_started", testStarted);
        replace("test_json", userId, testId, cv);
    }

    /**
     * Stores the id the service gave the user's current attempt of the test (ttakenId), replacing
     * the one stored before.
     */
    public void insertTtaken(String userId, String testId, String ttakenId) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("test_id", testId);
        cv.put("ttakenId", ttakenId);
        replace("ttaken_table", userId, testId, cv);
    }

    private void replace(String table, String userId, String testId, ContentValues cv) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(table, "user_id = ? AND test_id = ?", new String[]{userId, testId});
            db.insert(table, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertContentVals(String table, ContentValues cv) {
        db().insert(table, null, cv);
    }

    /**
     * Stores one answered question of a finished attempt in test_details.
     */
    public void insertTestDetails(String userId, String testId, int sectionNo, String quesType, String questionId,
                                  String answerGiven, String correct, int result, int time) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("test_id", testId);
        cv.put("section_no", sectionNo);
        cv.put("ques_type", quesType);
        cv.put("question_id", questionId);
        cv.put("answer_given", answerGiven);
        cv.put("correct", correct);
        cv.put("result", result);
        cv.put("time", time);
        insertContentVals("test_details", cv);
    }

    /**
     * Updates the matching rows; returns how many changed.
     */
    public int updateRecords(String table, ContentValues cv, String where, String[] whereArgs) {
        try {
            return db().update(table, cv, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets the upload flag (DTflag) of the matching rows.
     */
    public int updateDTFlag(String table, ContentValues cv, String where, String[] whereArgs) {
        return updateRecords(table, cv, where, whereArgs);
    }

    public int deleteRecords(String table, String where, String[] whereArgs) {
        try {
            return db().delete(table, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The stored exam categories (All_Cat_table), each id once, in the order first stored.
     */
    public List<SelectMainCatHandler> getCategories() {
        List<SelectMainCatHandler> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT cat_id, cat_name, cat_status, MIN(id) FROM All_Cat_table GROUP BY cat_id ORDER BY MIN(id)", null);
        try {
            while (c.moveToNext()) {
                SelectMainCatHandler cat = new SelectMainCatHandler();
                cat.setId(c.getString(0));
                cat.setCat_name(c.getString(1));
                cat.setStatus(c.getString(2));
                list.add(cat);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
