/*
 * Checks the storage helpers and Constants utilities directly, without opening any screen.
 * DatabaseTable and UserDB tests write through one instance and often read back through a new one,
 * so a pass shows the data was stored rather than held in the object. The remaining tests drive
 * AnimFunctions.expand by hand at a chosen time and compare Constants.getDate output against fixed
 * strings. The helpers table and ids are shared by these tests.
 */
package com.norsarex.lok_poll;

import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.norsarex.utilities.AnimFunctions;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.DatabaseTable;
import com.norsarex.utilities.States;
import com.norsarex.utilities.UserDB;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.*;

public class RulesTest extends Harness {

	/**
	 * Each call builds a new DatabaseTable over the application context; the tests rely on a fresh
	 * instance seeing what an earlier one wrote.
	 */
	static DatabaseTable table() {
		return new DatabaseTable(RuntimeEnvironment.getApplication());
	}

	/**
	 * Joins the key's value of each row with a trailing comma: rows with ids 1 and 3 give "1,3,",
	 * and an empty array gives "".
	 */
	static String ids(JSONArray rows, String key) throws Exception {
		String out = "";
		for (int i = 0; i < rows.length(); i++)
			out += rows.getJSONObject(i).getString(key) + ",";
		return out;
	}

	// DatabaseTable: a second selection replaces the first; getSelected copies it, UpdateAnswer marks it
	@Test
	public void oneStoredSelection() {
		DatabaseTable t = table();
		t.insertValues(new States("Tamil Nadu", "Madurai", "key1", true));
		t.insertValues(new States("Kerala", "Kochi", "key2", false));
		// Two inserts leaving a single row in constituency_values is what shows the second
		// selection replaced the first.
		assertEquals(1, DatabaseUtils.queryNumEntries(t.getReadableDatabase(), "constituency_values"));
		// The stored selection was inserted with false, and getSelected also copies its state,
		// constituency and key into Constants, as the next assertion checks.
		assertFalse(t.getSelected());
		assertEquals("Kerala Kochi key2", Constants.selectedState + " " + Constants.selectedConstituency + " " + Constants.accessKey);
		t.UpdateAnswer("Kochi");
		assertTrue(table().getSelected());
		assertEquals("Kochi", Constants.selectedConstituency);
	}

	// DatabaseTable: an unseen question is stored unanswered; UpdateQuestion marks only that one
	@Test
	public void checkDBAndUpdateQuestion() {
		DatabaseTable t = table();
		// The first check of an unseen id stores it unanswered and returns false; the repeat for
		// "1" stays false because nothing has marked it yet.
		assertFalse(t.checkDB("1"));
		assertFalse(t.checkDB("2"));
		assertFalse(t.checkDB("1"));
		t.UpdateQuestion("1");
		assertTrue(table().checkDB("1"));
		assertFalse(table().checkDB("2"));
	}

	// UserDB: getMovies/getNews filter by type and party, "0" matching any
	@Test
	public void userDBFilters() throws Exception {
		UserDB db = new UserDB();
		// The JSON uses unquoted keys and single quotes, which org.json accepts.
		db.insertMovies(new JSONArray("[{movie_id:'1',movie_type:'2'},{movie_id:'2',movie_type:'3'},{movie_id:'3',movie_type:'2'}]"));
		db.insertNews(new JSONArray("[{news_id:'1',movie_id:'1'},{news_id:'2',movie_id:'2'},{news_id:'3',movie_id:'1'}]"));
		assertEquals("1,3,", ids(db.getMovies("2", "0", "0"), "movie_id"));
		// Here the third argument matches movie_id, so only the row with id 2 remains.
		assertEquals("2,", ids(db.getMovies("0", "0", "2"), "movie_id"));
		assertEquals("1,2,3,", ids(db.getMovies("0", "0", "0"), "movie_id"));
		assertEquals("1,3,", ids(db.getNews("0", "0", "1"), "news_id"));
	}

	// UserDB: a row stored again under its id replaces the older copy, in its place
	@Test
	public void userDBReplacesById() throws Exception {
		UserDB db = new UserDB();
		db.insertNews(new JSONArray("[{news_id:'1',news_title:'old'},{news_id:'2',news_title:'two'}]"));
		db.insertNews(new JSONArray("[{news_id:'1',news_title:'new'}]"));
		// "new,two," rather than "two,new," shows the replacement keeps the older row's position.
		assertEquals("new,two,", ids(db.getNews("0", "0", "0"), "news_title"));
	}

	// UserDB: insertData/restoreData bring back the Constants values HomeActivity keeps
	@Test
	public void userDBRestoresConstants() {
		UserDB db = new UserDB();
		Constants.strMoviesImageUrl = "m";
		Constants.strNewsImageUrl = "n";
		Constants.strGalleryImageUrl = "g";
		Constants.strLeaderImageUrl = "l";
		Constants.lastCall = "2024-04-05 10:00:00";
		Constants.adType = "1";
		db.insertData();
		// Clearing the four image URLs and the two other values means only restoreData, run on a
		// separate UserDB, can bring them back.
		ImagesTest.bases(null, null, null, null);
		Constants.adType = null;
		Constants.lastCall = "";
		new UserDB().restoreData();
		assertEquals("m n g l 2024-04-05 10:00:00 1", Constants.strMoviesImageUrl + " " + Constants.strNewsImageUrl + " " + Constants.strGalleryImageUrl
				+ " " + Constants.strLeaderImageUrl + " " + Constants.lastCall + " " + Constants.adType);
	}

	// AnimFunctions.expand: Size is a percentage of the width, so 40 of 250 ends at 100
	@Test
	public void expandToPercentOfWidth() {
		View v = new View(RuntimeEnvironment.getApplication());
		v.setLayoutParams(new ViewGroup.LayoutParams(250, 50));
		Animation a = new AnimFunctions().expand(v, 100, 40);
		a.setStartTime(0);
		// The transformation is taken 100 after a start of 0, and the assertion expects the end
		// width there: 40 percent of 250 is 100.
		a.getTransformation(100, new Transformation());
		assertEquals(100, v.getLayoutParams().width);
	}

	// getDate: no year for this year, the year for another
	@Test
	public void dateYear() {
		// The current year is read at run time so the same-year case holds in any year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// For the current year the year is left out but the space before the comma remains.
		assertEquals("5 APR , 09:30 AM", Constants.getDate(year + "-04-05 09:30:00"));
		assertEquals("5 APR 2001, 09:30 AM", Constants.getDate("2001-04-05 09:30:00"));
	}

	// getDate: noon is 12, single-digit hours padded, 22:05 is 10:05 PM (no "010")
	@Test
	public void dateHours() {
		assertEquals("1 JAN 2001, 12:00 PM", Constants.getDate("2001-01-01 12:00:00"));
		assertEquals("1 JAN 2001, 03:05 PM", Constants.getDate("2001-01-01 15:05:00"));
		assertEquals("1 JAN 2001, 10:05 PM", Constants.getDate("2001-01-01 22:05:00"));
	}
}
