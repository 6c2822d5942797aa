package com.norsarex.lok_poll;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.DatabaseTable;
import com.norsarex.utilities.States;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends Harness {

	/** The seeded user's selection (in this state) stored, from the launcher to Home with its tabs built. */
	static Activity home(String state) throws Exception {
		new DatabaseTable(LaunchTest.ctx()).insertValues(new States(state, "Chennai Central", "demo-key", true));
		Activity home = next(launch(), 10000);
		assertTrue(home instanceof HomeActivity);
		assertTrue(until(() -> tabs(home).endsWith("News,"), 10000));
		return home;
	}

	/** The view of Home's page i (every page inflates the same layout). */
	static View page(Activity home, int i) {
		return ((HomeActivity) home).homeTabAdapter.getItem(i).getView();
	}

	static String tabs(Activity home) {
		TabLayout t = home.findViewById(R.id.tab_layout);
		String s = "";
		for (int i = 0; i < t.getTabCount(); i++)
			s += (t.getTabAt(i).getCustomView() == null ? "" : ((TextView) t.getTabAt(i).getCustomView()).getText()) + ",";
		return s;
	}

	// the tabs, a party cell and a news row from the server; then offline the same from UserDB
	@Test
	public void tabsFromServerThenOfflineFromUserDB() throws Exception {
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				LaunchTest.offline();
				server.stop();
			}
			Activity home = home("Tamil Nadu");
			assertEquals("Polling,Parties,News,", tabs(home));
			GridView grid = page(home, 1).findViewById(R.id.parties_grid);
			ListView news = page(home, 2).findViewById(R.id.news_list);
			assertTrue(until(() -> grid.getChildCount() > 0 && news.getChildCount() > 0, 10000));
			assertEquals(4, grid.getAdapter().getCount());
			assertEquals("1", grid.getChildAt(0).getContentDescription());
			assertTrue(texts(news).contains("RSF releases its manifesto"));
		}
	}

	// Home rebuilt by the system (rotation): its restored tabs still show the parties and open the polls
	@Test
	public void recreatedHomeKeepsTabs() throws Exception {
		Constants.accessKey = "demo-key";
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(until(() -> tabs(c.get()).endsWith("News,"), 10000));
		HomeActivity home = c.recreate().get();
		assertTrue(until(() -> tabs(home).endsWith("News,"), 10000));
		View polling = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
		View parties = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
		assertEquals(4, ((GridView) parties.findViewById(R.id.parties_grid)).getAdapter().getCount());
		polling.findViewById(R.id.generalpolls).performClick();
		assertTrue(next(home, 1000) instanceof General_polls);
	}

	// results out (1 or 2): the first tab reads Results and the state-wise button hides
	@Test
	public void resultsTitle() throws Exception {
		for (String r : new String[] { "1", "2" }) {
			startServer(DATA, "0|0|Polling", "0|" + r + "|Polling");
			Activity home = home("Tamil Nadu");
			assertEquals("Results,Parties,News,", tabs(home));
			assertEquals(View.GONE, page(home, 0).findViewById(R.id.result_hide_layout).getVisibility());
		}
	}

	// Home's about button opens AboutUs on the server's about_url
	@Test
	public void aboutShowsServerPage() throws Exception {
		Activity home = home("Tamil Nadu");
		home.findViewById(R.id.img_about).performClick();
		Activity about = next(home, 2000);
		assertEquals(server.url() + "about.html", shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl());
	}
}
