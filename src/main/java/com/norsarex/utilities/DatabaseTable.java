/*
 * Keeps the user's own choices in a separate local database named "data": one row for the chosen
 * state, constituency, access key and answered flag, and one row per poll question with its
 * answered flag. insertValues replaces the selection row and getSelected copies it into Constants;
 * checkDB registers a question the first time it is seen and UpdateQuestion marks it answered.
 * Flags are stored as INTEGER 0 or 1.
 */
package com.norsarex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseTable extends SQLiteOpenHelper {

	private static final int Version = 1;
	private static final String SelectedValuesDb = "data";
	private static final String SelectedValues = "constituency_values";
	private static final String Sid = "state_id";
	private static final String State = "state";
	private static final String Constituency = "constituency";
	private static final String AccessKey = "accesskey";
	private static final String isAnswered = "is_answered";
	private static final String questionTable = "general_polls";
	private static final String questionId = "question_Id";

	public SQLiteDatabase data;

	public DatabaseTable(Context context) {
		super(context, SelectedValuesDb, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// state_id is an INTEGER PRIMARY KEY that insertValues never sets, so SQLite assigns it.
		String values = "CREATE TABLE IF NOT EXISTS " + SelectedValues + " ( "
				+ Sid + " INTEGER PRIMARY KEY, " + State + " TEXT, "
				+ Constituency + " TEXT, " + AccessKey + " TEXT, "
				+ isAnswered + " INTEGER ) ";

		db.execSQL(values);
		
		String questionval = "CREATE TABLE IF NOT EXISTS " + questionTable + " ( "
				+ questionId + " INTEGER PRIMARY KEY" + " , " 
				+ isAnswered + " INTEGER ) ";

		db.execSQL(questionval);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Deletes every existing row first, so the table holds at most one selection. The delete works
	 * through getReadableDatabase because the helper normally returns a writable database there.
	 */
	public void insertValues(States state) {

		String selectQuery = "SELECT * FROM constituency_values";

		data = this.getReadableDatabase();

		Cursor cursor = data.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0) {

			data.delete(SelectedValues, null, null);
		}
		cursor.close();

		SQLiteDatabase dbase = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(State, state.getState());
		values.put(Constituency, state.getConstituency());
		values.put(AccessKey, state.getAccessKey());
		values.put(isAnswered, state.getSelected());


		dbase.insert(SelectedValues, null, values);

	}

	/**
	 * Returns false without touching Constants when no row is stored; otherwise columns 1 to 4
	 * follow the onCreate order, and the last row read wins.
	 */
	public Boolean getSelected() {
		String selectQuery = "SELECT  * FROM " + SelectedValues;

		data = this.getReadableDatabase();

		Cursor cursor = data.rawQuery(selectQuery, null);

		if (cursor.getCount() == 0) {

			cursor.close();
			return false;
		}

		else {

			cursor.moveToFirst();

			do {

				Constants.selectedState = cursor.getString(1);
				Constants.selectedConstituency = cursor.getString(2);
				Constants.accessKey = cursor.getString(3);
				Constants.isAnswered = inttobool(cursor.getInt(4));
				
			} while (cursor.moveToNext());
			
			cursor.close();
			return Constants.isAnswered;
		}

	}
	
	/**
	 * Writes as well as reads: an unseen id is inserted with its flag at 0 and false is returned,
	 * while a known id returns its stored flag from column 1.
	 */
	public boolean checkDB(String QuestionId) {
		boolean questionAnswered = false;
		String query = "SELECT * from " + questionTable
				+ " where question_Id = ?";
		
		data = this.getReadableDatabase();
		
		Cursor result = data.rawQuery(query, new String[] { String.valueOf(QuestionId) });
		
		if (result.getCount() == 0) {
			
			ContentValues insert = new ContentValues();
			
			insert.put(questionId, QuestionId);
			insert.put(isAnswered, false);

			data.insert(questionTable, null, insert);

			
		} else {
		
			
			result.moveToFirst();
			int answered = result.getInt(1);
			
			questionAnswered = inttobool(answered);
		}
		result.close();
		return questionAnswered;
	}
	
	/**
	 * Only updates an existing row, so checkDB must have registered the id first or nothing
	 * changes.
	 */
	public void UpdateQuestion(String QuestionId) {

		String updatequery = "UPDATE " + questionTable + " SET is_answered = 1 " + "WHERE question_Id = ?";
		data = this.getWritableDatabase();

		data.execSQL(updatequery, new Object[] { String.valueOf(QuestionId) });
		
	}
	
	/**
	 * Marks every selection row answered, which is the single row insertValues keeps.
	 */
	public void UpdateAnswer(String constituencyResponse) {
		
		String updatequery = "UPDATE " + SelectedValues + " SET is_answered = 1";
		data = this.getWritableDatabase();

		data.execSQL(updatequery);

	}
	
	/**
	 * Only exactly 1 is true; 0 and any other value are false.
	 */
	boolean inttobool (int val) {
		return val == 1 ? true : false;
	}
}
