package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.norsarex.lok_poll.PollsTest.open;
import static com.norsarex.lok_poll.PollsTest.row;
import static com.norsarex.lok_poll.PollsTest.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class ReportsTest extends Harness {

	@Test // party rows with lead/total; the chart tab draws the pie of the server's votes per party
	public void partyWise() throws Exception {
		Activity report = open(this, "Tamil Nadu", R.id.partywise);
		shows("RSF\n66%\n2/3\nNUC\n40%\n2/5\nPHP\n25%\n1/4\nCFL\n33%\n1/3\n", report.findViewById(R.id.partyWiseReports));
		assertTrue(until(() -> report.findViewById(R.id.txt_pie_chart).performClick() && report.findViewById(R.id.graph_view).getVisibility() == View.VISIBLE, 5000));
		PieChart chart = report.findViewById(R.id.chart1);
		PieData data = ReflectionHelpers.getField(chart, "data");
		assertEquals(4, data.dataSet.entries.size());
		for (int i = 0; i < 4; i++)
			assertEquals(row("getPartywiseResultsPie", i).getProperty("vote_count").toString(), (int) data.dataSet.entries.get(i).val + "");
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		chart.layout(0, 0, 600, 400);
		chart.draw(canvas);
		assertEquals(4, shadowOf(canvas).getArcPaintHistoryCount());
	}

	@Test // from the Polling tab; rows and constituency count of the spinner's state, then of another state;
			// a state that fails to load (server gone) toasts, and the next one loads once the server is back
	public void stateWise() throws Exception {
		Activity report = open(this, "Tamil Nadu", R.id.statewise);
		View page = report.getWindow().getDecorView();
		Spinner states = report.findViewById(R.id.statespinner);
		shows("Tamil Nadu\n3\nRSF\n2/3\nPHP\n1/2\nNUC\n0/2\nCFL\n0/1\n", page);
		states.setSelection(1);
		shows("Kerala\n2\nNUC\n1/2\nCFL\n1/2\nPHP\n0/1\n", page);
		server.stop();
		states.setSelection(2);
		assertTrue(until(() -> "Server Not Reachable".equals(getTextOfLatestToast()), 5000));
		startServer(DATA);
		states.setSelection(0);
		shows("Tamil Nadu\n3\nRSF\n2/3\nPHP\n1/2\nNUC\n0/2\nCFL\n0/1\n", page);
	}

	@Test // outside touch mode the list selects a row, as keys do: the toast names that row's party
	public void selectedRowToastsParty() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		for (Class<?> c : new Class<?>[] { PartyWiseReport.class, StateWiseReport.class }) {
			start(new Intent(RuntimeEnvironment.getApplication(), c));
			assertTrue(c.getName(), until(() -> "You selected: RSF".equals(getTextOfLatestToast()), 5000));
			ShadowToast.reset();
		}
	}

	@Test // no network when the fetch ends: the toast, and the loader hides
	public void partyWiseOffline() throws Exception {
		LaunchTest.offline();
		Activity report = start(new Intent(RuntimeEnvironment.getApplication(), PartyWiseReport.class));
		assertTrue(until(() -> "Check Internet Connection".equals(getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, report.findViewById(R.id.loader).getVisibility());
	}

	@Test // the server unreachable gives the reports' toast
	public void serverDown() throws Exception {
		server.stop();
		for (Class<?> c : new Class<?>[] { PartyWiseReport.class, StateWiseReport.class }) {
			start(new Intent(RuntimeEnvironment.getApplication(), c));
			assertTrue(c.getName(), until(() -> "Server Not Reachable".equals(getTextOfLatestToast()), 5000));
			ShadowToast.reset();
		}
	}
}
