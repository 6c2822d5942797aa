package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class PollsTest extends Harness {

	static final String Q1 = "Which issue matters most to you in this election?\n", Q2 = "Will you vote on polling day?\nYes\nNo\nNot sure\n";
	static final String LIVE = "Chennai Central\nK. Arun\n50%\nM. Lakshmi\n34%\nS. Ravi\n15%\nChennai South\nR. Meena\n41%\nV. Kumar\n47%\nJ. Selvi\n11%\n"
			+ "Madurai\nA. Pandian\n62%\nT. Nair\n37%\n";

	/** The seeded user (demo-key) stored with this state: launcher → Home → the Polling tab's button; the screen it opens. */
	static Activity open(Harness h, String state, int button, String... replace) throws Exception {
		if (replace.length > 0)
			h.startServer(DATA, replace);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity home = HomeTest.home(state);
		HomeTest.page(home, 0).findViewById(button).performClick();
		return next(home, 5000);
	}

	/** What a person sees: texts, each bar as its percentage, the winner badge as "*". */
	static String seen(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v.getId() == R.id.img_winner_candidate)
			return "*\n";
		if (v instanceof NumberProgressBar)
			return ((NumberProgressBar) v).getProgress() + "%\n";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(seen(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static void shows(String expected, View v) throws InterruptedException {
		until(() -> seen(v).equals(expected), 10000);
		assertEquals(expected, seen(v));
	}

	/** Row i of the server's reply to method, asked as the app asks. */
	static SoapObject row(String method, int i) {
		return (SoapObject) LaunchTest.soap(method).getProperty(i);
	}

	@Test // a vote shows bars with percentages, counts at the server, and the question stays answered on reload
	public void generalPollVote() throws Exception {
		ViewGroup list = open(this, "Tamil Nadu", R.id.generalpolls).findViewById(R.id.general_list_layout);
		shows(Q1 + "Jobs\nPrices\nWater\n" + Q2, list);
		ViewGroup q1 = (ViewGroup) list.getChildAt(0);
		((RadioButton) q1.getChildAt(1)).setChecked(true);
		q1.getChildAt(4).performClick(); // Vote: after the question and three options
		shows(Q1 + "Jobs\n54%\nPrices\n27%\nWater\n18%\n" + Q2, list);
		assertEquals("6,3,2", row("getGeneralPollsList", 0).getProperty("counts").toString());
		shows(seen(list), start(new Intent(list.getContext(), General_polls.class)).findViewById(R.id.general_list_layout));
	}

	@Test // a second vote while the first still waits to be sent: both reach the server
	public void twoVotesInFlight() throws Exception {
		ViewGroup list = open(this, "Tamil Nadu", R.id.generalpolls).findViewById(R.id.general_list_layout);
		shows(Q1 + "Jobs\nPrices\nWater\n" + Q2, list);
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		for (int i : new int[] { 0, 2 }) { // question 1, then question 2 after the divider
			ViewGroup q = (ViewGroup) list.getChildAt(i);
			((RadioButton) q.getChildAt(1)).setChecked(true);
			q.getChildAt(4).performClick();
		}
		hold.countDown();
		shows(Q1 + "Jobs\n54%\nPrices\n27%\nWater\n18%\nWill you vote on polling day?\nYes\n81%\nNo\n9%\nNot sure\n9%\n", list);
		assertEquals("6,3,2 9,1,1", row("getGeneralPollsList", 0).getProperty("counts") + " " + row("getGeneralPollsList", 1).getProperty("counts"));
	}

	@Test // Vote with no option picked shows the dialog and sends nothing
	public void generalPollNoOption() throws Exception {
		ViewGroup list = open(this, "Tamil Nadu", R.id.generalpolls).findViewById(R.id.general_list_layout);
		shows(Q1 + "Jobs\nPrices\nWater\n" + Q2, list);
		ViewGroup q2 = (ViewGroup) list.getChildAt(2); // after question 1 and its divider
		q2.getChildAt(4).performClick();
		assertEquals("Please select an option and click Vote", shadowOf(getLatestAlertDialog()).getMessage());
		run(300);
		assertEquals("8,1,1", row("getGeneralPollsList", 1).getProperty("counts").toString());
		assertTrue(seen(list).endsWith(Q2));
	}

	@Test // the server unreachable gives its toast
	public void generalPollServerDown() throws Exception {
		server.stop();
		start(new Intent(RuntimeEnvironment.getApplication(), General_polls.class));
		assertTrue(until(() -> "Server Not Reachable".equals(getTextOfLatestToast()), 5000));
	}

	@Test // the spinner on the user's state and the live percentages of its constituencies
	public void constituencyLive() throws Exception {
		Activity polls = open(this, "Tamil Nadu", R.id.constituencyPolls);
		assertEquals("Tamil Nadu", ((Spinner) polls.findViewById(R.id.constSpinner)).getSelectedItem());
		shows(LIVE, polls.findViewById(R.id.spinner_layout));
	}

	@Test // a party without a logo and a candidate without a photo (their lists come short): every candidate still shows
	public void constituencyShortLists() throws Exception {
		Activity polls = open(this, "Tamil Nadu", R.id.constituencyPolls, "NUC|blue.png", "NUC|", "S. Ravi|3|grey.png", "S. Ravi|3|");
		shows(LIVE, polls.findViewById(R.id.spinner_layout));
	}

	@Test // another state picked with the server gone: the toast, and no rows of the state before
	public void constituencyLoadFails() throws Exception {
		Activity polls = open(this, "Tamil Nadu", R.id.constituencyPolls);
		View rows = polls.findViewById(R.id.spinner_layout);
		shows(LIVE, rows);
		server.stop();
		((Spinner) polls.findViewById(R.id.constSpinner)).setSelection(1);
		assertTrue(until(() -> "Server Not Reachable".equals(getTextOfLatestToast()), 5000));
		assertEquals("", seen(rows));
	}

	@Test // final results (server results "2"): vote counts, most first, the winner badge only over zero votes
	public void constituencyFinal() throws Exception {
		Activity polls = open(this, "Tamil Nadu", R.id.constituencyPolls, "0|0|Polling", "0|2|Polling", "Pandian|1|grey.png|10", "Pandian|1|grey.png|0", "Nair|3|purple.png|6", "Nair|3|purple.png|0");
		shows("Chennai Central\n*\nK. Arun\n50%\n13 Votes\nM. Lakshmi\n34%\n9 Votes\nS. Ravi\n15%\n4 Votes\nChennai South\n*\nV. Kumar\n47%\n8 Votes\nR. Meena\n41%\n7 Votes\n"
				+ "J. Selvi\n11%\n2 Votes\nMadurai\nA. Pandian\n0%\n0 Votes\nT. Nair\n0%\n0 Votes\n", polls.findViewById(R.id.spinner_layout));
	}

	@Test // a constituency without candidates (user in Karnataka)
	public void constituencyWithoutOptions() throws Exception {
		Activity polls = open(this, "Karnataka", R.id.constituencyPolls);
		assertEquals("Karnataka", ((Spinner) polls.findViewById(R.id.constSpinner)).getSelectedItem());
		shows("Bangalore North\nH. Gowda\n64%\nSuma Rao\n35%\nMysore\nResults will be available soon\n", polls.findViewById(R.id.spinner_layout));
	}
}
