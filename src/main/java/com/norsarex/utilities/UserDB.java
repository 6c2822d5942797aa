/*
 * Stores server JSON rows in SQLite so screens can read them offline, and saves and restores one
 * row of Constants values. updateData and the insert methods write rows keyed by a chosen JSON
 * field. The getters read every row back in stored order and filter them in Java against the
 * parsed JSON.
 */
package com.norsarex.utilities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server's rows for offline use: each row's JSON text under its id, in the order first
 * stored. The data table holds the one row of Constants values from movieFrames.
 */
public class UserDB extends SQLiteOpenHelper {

	private static final int Version = 1;
	/**
	 * Each name here gets the same two-column schema (id TEXT, row TEXT) in onCreate.
	 */
	private static final String[] RowTables = { "languages", "movies", "news", "reviews", "mf_review" };

	public UserDB() {
		// Constants.applicationContext must be set before any UserDB is built.
		super(Constants.applicationContext, "userdb", null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: restoreData reads SELECT * by index, 1 to 6 after id.
		db.execSQL("CREATE TABLE IF NOT EXISTS data ( id INTEGER PRIMARY KEY, movie_image_url TEXT, news_image_url TEXT, "
				+ "gallery_image_url TEXT, leader_image_url TEXT, last_call TEXT, ad_type TEXT )");
		for (String table : RowTables) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ( id TEXT PRIMARY KEY, row TEXT )");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertData() {
		ContentValues values = new ContentValues();
		// The fixed id 1 makes replace overwrite the single stored row instead of adding another.
		values.put("id", 1);
		values.put("movie_image_url", Constants.strMoviesImageUrl);
		values.put("news_image_url", Constants.strNewsImageUrl);
		values.put("gallery_image_url", Constants.strGalleryImageUrl);
		values.put("leader_image_url", Constants.strLeaderImageUrl);
		values.put("last_call", Constants.lastCall);
		values.put("ad_type", Constants.adType);
		getWritableDatabase().replace("data", null, values);
	}

	/**
	 * Puts the stored values back into Constants; with nothing stored, Constants is left as it is.
	 */
	public void restoreData() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM data", null);
		// On an empty table moveToFirst is false, so no Constants field is touched.
		if (cursor.moveToFirst()) {
			Constants.strMoviesImageUrl = cursor.getString(1);
			Constants.strNewsImageUrl = cursor.getString(2);
			Constants.strGalleryImageUrl = cursor.getString(3);
			Constants.strLeaderImageUrl = cursor.getString(4);
			Constants.lastCall = cursor.getString(5);
			Constants.adType = cursor.getString(6);
		}
		cursor.close();
	}

	public void updateData(JSONArray languages, JSONArray movies, JSONArray news, JSONArray reviews, JSONArray mfReviews) throws JSONException {
		// Tables are filled in this order. A JSONException stops the remaining tables, while rows
		// already written stay.
		insertRows("languages", languages, "language_id");
		insertMovies(movies);
		insertNews(news);
		insertRows("reviews", reviews, "review_id");
		insertRows("mf_review", mfReviews, "mf_review_id");
	}

	public void insertMovies(JSONArray movies) throws JSONException {
		insertRows("movies", movies, "movie_id");
	}

	public void insertNews(JSONArray news) throws JSONException {
		insertRows("news", news, "news_id");
	}

	public JSONArray getLanguages() {
		// With no keys, the filter loop never runs and every row matches.
		return getRows("languages", new String[] {}, new String[] {});
	}

	public JSONArray getMovies(String type, String languageId, String movieId) {
		return getRows("movies", new String[] { "movie_type", "language_id", "movie_id" }, new String[] { type, languageId, movieId });
	}

	public JSONArray getNews(String newsId, String languageId, String movieId) {
		return getRows("news", new String[] { "news_id", "language_id", "movie_id" }, new String[] { newsId, languageId, movieId });
	}

	/**
	 * A row whose id is already stored replaces the older copy in its place.
	 */
	void insertRows(String table, JSONArray rows, String idKey) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < rows.length(); i++) {
			ContentValues values = new ContentValues();
			// getString throws if a row lacks idKey, ending the loop with the earlier rows already
			// saved.
			values.put("id", rows.getJSONObject(i).getString(idKey));
			values.put("row", rows.getJSONObject(i).toString());
			// Updating in place keeps the row's rowid, so getRows' ORDER BY rowid still lists it
			// where it was first stored. Insert runs only when no row had this id.
			if (db.update(table, values, "id = ?", new String[] { values.getAsString("id") }) == 0) {
				db.insert(table, null, values);
			}
		}
	}

	/**
	 * Returns the stored rows whose field keys[i] equals filters[i]; a filter "0" matches any row.
	 */
	JSONArray getRows(String table, String[] keys, String[] filters) {
		JSONArray rows = new JSONArray();
		// Every stored row is parsed. Filtering happens below on the JSON, not in SQL.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT row FROM " + table + " ORDER BY rowid", null);
		while (cursor.moveToNext()) {
			try {
				JSONObject row = new JSONObject(cursor.getString(0));
				boolean match = true;
				for (int i = 0; i < keys.length; i++) {
					// Example: getMovies("0", "2", "0") keeps only rows whose language_id is "2".
					// optString gives "" for a missing field, so a non-"0" filter never matches
					// such a row. Filters must be non-null.
					match &= filters[i].compareTo("0") == 0 || filters[i].compareTo(row.optString(keys[i])) == 0;
				}
				if (match) {
					rows.put(row);
				}
			} catch (JSONException E) {
				E.printStackTrace();
			}
		}
		cursor.close();
		return rows;
	}
}
