/*
 * Robolectric tests of DBHelper, as returned by CommonUtilities.getDBObject, that pin down the
 * rules the test flow depends on. They cover the attempted flag, the single test_json and ttaken
 * row kept for each user and test, the null, zero and empty results when no row matches, and the
 * upload JSON built from a stored attempt. They also check that an older schema file is replaced
 * rather than migrated and that deleteTestAllTables clears one test's rows. The tests write rows
 * directly through insertContentVals and then read them back through the query helpers.
 */
package com.TalviMex.android.Bank.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local-database rules the test flow rests on, through DBHelper over a real AppData database.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private Context ctx;
    private DBHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The database helper the app itself uses, on this test's fresh Robolectric application.
        db = CommonUtilities.getDBObject(ctx);
    }

    /**
     * Inserts a finished attempt into test_info: test_attempted Y with the given ttakenId and a
     * score of 0.75.
     */
    private void finishedAttempt(String user, String test, String ttakenId) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", user);
        cv.put("test_id", test);
        cv.put("test_name", "Quant 1");
        cv.put("totalsections", 1);
        cv.put("totalquestions", 2);
        cv.put("totalscore", 2);
        cv.put("attempted", 2);
        cv.put("correct", 1);
        cv.put("score", 0.75f);
        cv.put("test_attempted", "Y");
        cv.put("ttakenId", ttakenId);
        cv.put("DTflag", "N");
        db.insertContentVals("test_info", cv);
    }

    @Test
    public void attemptedFlagIsNUntilTheUserFinishesTheTest() {
        // With no row the flag reads N, not null; the test id comes before the user id.
        assertEquals("N", db.getTestAttemptedVal("11", "7"));
        finishedAttempt("7", "11", "900");
        assertEquals("Y", db.getTestAttemptedVal("11", "7"));
        // The flag is kept per user and per test, so another user or test still reads N.
        assertEquals("N", db.getTestAttemptedVal("11", "8"));
        assertEquals("N", db.getTestAttemptedVal("12", "7"));
    }

    @Test
    public void secondTestJsonAndAttemptIdReplaceTheUsersFirst() {
        // The last argument ends up as test_started, 0 here and 1 in the second call for user 7.
        db.insertTestJson("7", "11", "{\"v\":1}", 0, 1, "Quant 1", 2, "1 min", 60, 0);
        db.insertTestJson("8", "11", "{\"other\":1}", 0, 1, "Quant 1", 2, "1 min", 60, 0);
        // A second insert for the same user and test replaces the first, while user 8's row stays.
        db.insertTestJson("7", "11", "{\"v\":2}", 0, 1, "Quant 1", 2, "1 min", 60, 1);
        assertEquals(1, db.getFullCount("test_json", "test_id = '11' AND user_id = '7'"));
        assertEquals("{\"v\":2}", db.getValue("test_json", "Jsonstring", "test_id = '11' AND user_id = '7'"));
        assertEquals("1", db.getValue("test_json", "test_started", "test_id = '11' AND user_id = '7'"));
        assertEquals("{\"other\":1}", db.getValue("test_json", "Jsonstring", "test_id = '11' AND user_id = '8'"));

        // insertTtaken also keeps one row per user and test, so 901 replaces 900.
        db.insertTtaken("7", "11", "900");
        db.insertTtaken("7", "11", "901");
        assertArrayEquals(new String[]{"901"}, db.getValues(false, "ttaken_table", "ttakenId", "test_id = '11' AND user_id = '7'", "id"));
    }

    @Test
    public void countsAndValuesWithAndWithoutRows() {
        String where = "test_id = '11' AND user_id = '7'";
        // No rows: the count is 0, getValue gives null and getValues gives an empty array, not
        // null.
        assertEquals(0, db.getFullCount("resume_test", where));
        assertNull(db.getValue("resume_test", "time_left", where));
        assertEquals(0, db.getValues(false, "resume_test", "answer_given", where, "id").length);

        // Three answers in insertion order, "u" among them.
        for (String answer : new String[]{"2", "u", "13"}) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", "7");
            cv.put("test_id", "11");
            cv.put("answer_given", answer);
            cv.put("time_left", 300);
            db.insertContentVals("resume_test", cv);
        }
        assertEquals(3, db.getFullCount("resume_test", where));
        // Values read back as text, so the integer 300 comes out as "300".
        assertEquals("300", db.getValue("resume_test", "time_left", where));
        // Ordered by id, which returns the answers in insertion order.
        assertArrayEquals(new String[]{"2", "u", "13"}, db.getValues(false, "resume_test", "answer_given", where, "id"));
        assertEquals(3, db.getTableRecords("resume_test", null, where, "id").getCount());

        ContentValues cv = new ContentValues();
        cv.put("time_left", 120);
        // Returns the number of rows changed, with the ? placeholders bound from the array.
        assertEquals(3, db.updateRecords("resume_test", cv, "test_id = ? AND user_id = ?", new String[]{"11", "7"}));
        assertEquals("120", db.getValue("resume_test", "time_left", where));

        // tables AppData does not create read as empty
        assertNull(db.getValue("test_list", "test_name", "test_id like '11'"));
        assertEquals(0, db.updateRecords("user_detail", cv, "user_id = '7'", null));
    }

    @Test
    public void uploadJsonCarriesTheStoredAttempt() throws Exception {
        // genUploadDataJson takes the user from preferences, so only user 7's rows go in.
        SharedPrefManager.setPrefVal(ctx, "user_id", "7");
        finishedAttempt("7", "11", "900");
        // Arguments: user, test, section number, question type, question id, answer, correct
        // answer, result and time; the row for user 8 is left out.
        db.insertTestDetails("7", "11", 1, "0", "501", "2", "2", 1, 14);
        db.insertTestDetails("7", "11", 1, "1", "502", "13", "12", 2, 30);
        db.insertTestDetails("8", "11", 1, "0", "501", "u", "2", 0, 5);

        JSONObject json = new JSONObject(CommonUtilities.genUploadDataJson(ctx, "11", 0, "", ""));
        assertEquals("900", json.getString("ttakenId"));
        assertEquals("11", json.getString("test_id"));
        assertEquals("7", json.getString("user_id"));
        // 0.75 is exact in binary, so the float column compares within the small tolerance.
        assertEquals(0.75, json.getDouble("score"), 1e-6);
        assertEquals(1, json.getInt("correct"));
        JSONArray questions = json.getJSONArray("questions");
        assertEquals(2, questions.length());
        // The second row inserted for user 7 becomes the second question: 502, answer 13, correct
        // 12, result 2, 30 seconds, section 1, type "1".
        JSONObject second = questions.getJSONObject(1);
        assertEquals("502", second.getString("question_id"));
        assertEquals("13", second.getString("answer_given"));
        assertEquals("12", second.getString("correct"));
        assertEquals(2, second.getInt("result"));
        assertEquals(30, second.getInt("time"));
        assertEquals(1, second.getInt("section_no"));
        assertEquals("1", second.getString("ques_type"));
    }

    @Test
    public void anOlderSchemaIsReplacedByTheCurrentOne() {
        // an install of an older version: test_info without the columns added since
        ctx.getDatabasePath("testanalysis.db").getParentFile().mkdirs();
        // Plants an older file at the path the helper opens: a reduced test_info, one row and
        // version 13.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("testanalysis.db"), null);
        old.execSQL("CREATE TABLE test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER)");
        old.execSQL("INSERT INTO test_info (user_id, test_id) VALUES ('7', 10)");
        old.setVersion(13);
        old.close();

        finishedAttempt("7", "11", "900");
        // The old row is gone, so the upgrade recreated the tables rather than keeping their data.
        assertEquals(0, db.getFullCount("test_info", "test_id = '10'"));
        assertEquals("900", db.getValue("test_info", "ttakenId", "test_id = '11' AND user_id = '7'"));
    }

    @Test
    public void deleteTestAllTablesDropsTheTestsLocalRows() {
        // Tests 11 and 12 each get a row in every table, so a delete that also hits test 12 would
        // show up.
        for (String test : new String[]{"11", "12"}) {
            for (String table : new String[]{"resume_test", "resume_question", "ttaken_table", "test_details"}) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", "7");
                cv.put("test_id", test);
                db.insertContentVals(table, cv);
            }
            db.insertTestJson("7", test, "{}", 0, 1, "t", 1, "1 min", 60, 1);
            finishedAttempt("7", test, "900");
        }

        // With false, test_details and the attempted flag in test_info are kept.
        CommonUtilities.deleteTestAllTables(ctx, "11", "7", false);
        for (String table : new String[]{"resume_test", "resume_question", "test_json", "ttaken_table"}) {
            assertEquals(table, 0, db.getFullCount(table, "test_id = '11'"));
            assertEquals(table, 1, db.getFullCount(table, "test_id = '12'"));
        }
        assertEquals("Y", db.getTestAttemptedVal("11", "7"));
        assertEquals(1, db.getFullCount("test_details", "test_id = '11'"));

        // With true they go as well, while test 12 keeps its rows and its flag.
        CommonUtilities.deleteTestAllTables(ctx, "11", "7", true);
        assertEquals("N", db.getTestAttemptedVal("11", "7"));
        assertEquals(0, db.getFullCount("test_details", "test_id = '11'"));
        assertEquals("Y", db.getTestAttemptedVal("12", "7"));
    }
}
