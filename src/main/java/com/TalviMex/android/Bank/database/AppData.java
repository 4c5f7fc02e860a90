/*
 * SQLite helper that builds the app's local tables for tests, per-question answers, resume state,
 * categories and sectional timing. onCreate runs one CREATE TABLE IF NOT EXISTS statement per
 * table, in array order. onUpgrade drops every app table it finds and then calls onCreate to
 * rebuild the current schema. Rows are linked only by shared column values such as user_id and
 * test_id, with no foreign keys.
 */
package com.TalviMex.android.Bank.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalviMex.android.Bank.utils.Constants;

/**
 * This helper always opens Constants.DATABASE_NAME ("testanalysis.db") at schema version
 * Constants.DATABASE_VERSION (14).
 */
public class AppData extends SQLiteOpenHelper {

	Context context;

	public AppData(Context context, String name, String factory,
			int version) {
		// The name, factory and version arguments are ignored because the file name and version
		// are fixed here. Raising DATABASE_VERSION is the only way to trigger onUpgrade.
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQLite picks column affinity from the declared type name: LONG and DATETIME get NUMERIC,
		// INTEGER(5) gets INTEGER, and lengths such as TEXT(1) are not enforced.
		String create_test_json_table = "CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "test_id TEXT, user_id TEXT, "
				+ "test_name TEXT, time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, "
				+ "time_to_resume_test LONG, " + "Jsonstring TEXT) ";

		// DTflag and test_attempted default to 'N' when an insert omits them. test_id is INTEGER
		// here, while test_json stores it as TEXT.
		String create_test_infotable = "CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT, testxmlid INTEGER, test_id INTEGER, "
				+ "test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore INTEGER, "
				+ "attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, test_type INTEGER(5) DEFAULT 1, "
				+ "rating TEXT, comment TEXT, ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N', "
				+ "test_attempted TEXT(1) DEFAULT 'N')";

		String create_test_detailstable = "CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, "
				+ "question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');";

		String resume_test = "CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, "
				+ "test_id TEXT, question_id TEXT, answer_given TEXT, "
				+ "language TEXT, time INTEGER, time_left INTEGER, section_no INTEGER, is_marked INTEGER)";

		String create_ttaken_table = "CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT, ttakenId TEXT, test_id TEXT) ";

		String resume_question = "CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "test_id TEXT, ans_counter INTEGER, section_counter INTEGER, "
				+ "insection_counter INTEGER, user_id TEXT ) ";


		String All_Cat_table = "CREATE TABLE IF NOT EXISTS All_Cat_table (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cat_id TEXT, cat_name TEXT, cat_status TEXT(1) DEFAULT 'N');";

		String question_not_visited = "CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, "
				+ "question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ";

		String sectional_timing = "CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, "
				+ "user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ";

		// Every table must be listed here, because onUpgrade recreates only what onCreate makes; a
		// table built anywhere else would be missing after an upgrade.
		String[] createStatements = new String[] { create_test_json_table,
				create_test_infotable, create_test_detailstable, resume_test,
				create_ttaken_table, resume_question,All_Cat_table,question_not_visited,sectional_timing};

		// Statements run one at a time, so an SQL error in any of them throws out of onCreate.
		for (int i = 0; i < createStatements.length; i++) {
			db.execSQL(createStatements[i]);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any schema upgrade discards all stored tests, answers and resume state. The tables of
		// the open database are dropped and recreated, and no rows are migrated.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
		// The query skips SQLite's own tables (names starting with sqlite) and Android's
		// android_metadata, so only the app's tables are dropped.
		while (tables.moveToNext()) {
			db.execSQL("DROP TABLE IF EXISTS " + tables.getString(0));
		}
		tables.close();
		// Because the drops ran first, IF NOT EXISTS never skips a table here, and each table
		// comes back empty with the current columns.
		onCreate(db);

	}

}
