/*
 * Supplies a prebuilt SQLite file from the app assets and answers state and constituency lookups
 * from it. The constructor looks for the file in the app's databases directory: when absent it is
 * created through the helper and overwritten by the asset copy, and when present chechkOldDB
 * decides whether to overwrite it. onCreate and onUpgrade do nothing, so the schema comes only
 * from the copied file, and query results go to Constants or to static fields shared by all
 * instances.
 */
package com.norsarex.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {

	/**
	 * The helper's databases directory, taken from the context, so the copy replaces the helper's
	 * own file for DB_NAME.
	 */
	private String DB_PATH;

	private static String DB_NAME = "lokpoll.sqlite";

	/**
	 * Reassigned by each query method to the helper's readable database; getStates and chechkOldDB
	 * close it before returning.
	 */
	public SQLiteDatabase myDataBase;

	private Context mycontext;

	/**
	 * Static, so it keeps the last looked-up id across calls and instances; it starts at 0.
	 */
	private static int ConsId;

	/**
	 * Like ConsId, but for the state_id found by getConstituencies.
	 */
	private static int id = 0;

	/**
	 * A failed first copy surfaces as an Error from createdatabase, not as an IOException.
	 */
	public Database(Context context) throws IOException {
		super(context, DB_NAME, null, 1);
		this.mycontext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		boolean dbexist = checkdatabase();
		if (dbexist) {
			chechkOldDB();

		} else {

			createdatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);

	}

	// Replaces the stored database with the bundled asset copy when it still has the 'Pondicherry' row
	public void chechkOldDB() {

		if (myDataBase == null) {
			opendatabase();
		}

		String selectQuery = "SELECT * FROM states WHERE state ='Pondicherry'";

		// Closes the handle from opendatabase and replaces it with the helper's own instance.
		myDataBase.close();
		myDataBase = this.getReadableDatabase();

		Cursor cursor = myDataBase.rawQuery(selectQuery, null);

		// Any matching row triggers the copy; a copy failure is only printed.
		if (cursor.getCount() != 0) {

			try {
				copydatabase();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		cursor.close();

		myDataBase.close();

	}

	/**
	 * getReadableDatabase runs first so the helper creates the databases directory and an empty
	 * file that the copy then overwrites. A failed copy becomes an Error rather than the declared
	 * IOException.
	 */
	public void createdatabase() throws IOException {
		boolean dbexist = checkdatabase();

		if (dbexist) {

		} else {

			this.getReadableDatabase();

			try {
				copydatabase();
			} catch (IOException e) {
				throw new Error("Error copying database");

			}
		}
	}

	/**
	 * Checks only that the file exists, not that it is a usable database.
	 */
	private boolean checkdatabase() {
		boolean checkdb = false;

		try {
			String myPath = DB_PATH + DB_NAME;

			File dbfile = new File(myPath);

			checkdb = dbfile.exists();

		} catch (SQLiteException e) {

			System.out.println("Database doesn't exist");
		}
		return checkdb;
	}

	/**
	 * Streams the asset over the target file in 1 KB chunks; FileOutputStream truncates first, so
	 * the result is an exact copy.
	 */
	private void copydatabase() throws IOException {

		InputStream myinput = mycontext.getAssets().open(DB_NAME);

		String outfilename = DB_PATH + DB_NAME;

		OutputStream myoutput = new FileOutputStream(outfilename);

		byte[] buffer = new byte[1024];

		int length;

		while ((length = myinput.read(buffer)) > 0) {

			myoutput.write(buffer, 0, length);

		}
		myoutput.flush();

		myoutput.close();

		myinput.close();

	}

	public void opendatabase() throws SQLException {
		String mypath = DB_PATH + DB_NAME;

		myDataBase = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	/**
	 * Adds column 1 as the state name and column 3 as its constituency count for each row, so the
	 * indexes depend on the table's column order.
	 */
	public void getStates() {

		if (myDataBase == null) {
			opendatabase();
		}

		String selectQuery = "SELECT * FROM states";
		myDataBase = this.getReadableDatabase();

		Cursor cursor = myDataBase.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			do {
				Constants.States.add(cursor.getString(1));
				Constants.TotalConstituency.add(cursor.getInt(3) + "");

			} while (cursor.moveToNext());

		}
		cursor.close();

		myDataBase.close();

	}

	/**
	 * Two steps: the state name gives a state_id, the last matching row winning, and then that
	 * id's constituency names come back in ascending order. With no matching state, the previous
	 * call's id, or 0, is used.
	 */
	public List<String> getConstituencies(String states) {

		if (myDataBase == null) {
			opendatabase();
		}

		String selectQuerys = "SELECT state_id FROM states WHERE state = ?";
		myDataBase = this.getReadableDatabase();

		Cursor cursors = myDataBase.rawQuery(selectQuerys, new String[] { String.valueOf(states) });

		if (cursors.moveToFirst()) {

			do {
				id = cursors.getInt(0);
			} while (cursors.moveToNext());

		}
		cursors.close();

		List<String> ConstituencyList = new ArrayList<String>();

		String selectQuery = "SELECT * FROM constituencies Where state_id = "
				+ id + " ORDER BY constituency ASC";
		myDataBase = this.getReadableDatabase();

		Cursor cursor = myDataBase.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			do {
				ConstituencyList.add(cursor.getString(1));
			} while (cursor.moveToNext());

		}
		cursor.close();

		return ConstituencyList;

	}

	/**
	 * The last matching row wins; with no match, the id from the previous call, or 0, is returned.
	 */
	public int getConstituencyId(String selectConstituency) {

		if (myDataBase == null) {
			opendatabase();
		}

		String selectQuerys = "SELECT constituency_id FROM constituencies WHERE constituency = ?";
		myDataBase = this.getReadableDatabase();

		Cursor cursors = myDataBase.rawQuery(selectQuerys, new String[] { String.valueOf(selectConstituency) });

		if (cursors.moveToFirst()) {

			do {
				ConsId = cursors.getInt(0);
			} while (cursors.moveToNext());

		}
		cursors.close();
		return ConsId;

	}
}
