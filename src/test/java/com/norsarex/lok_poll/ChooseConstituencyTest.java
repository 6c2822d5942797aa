package com.norsarex.lok_poll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.DatabaseTable;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.Shadows.shadowOf;

public class ChooseConstituencyTest extends Harness {

	/** A new install from the launcher to the options of the constituency picked. */
	static Activity choose(String district, String constituency) throws Exception {
		Activity a = next(launch(), 10000);
		pick(a, R.id.statespinner, district);
		pick(a, R.id.constituency_spinner, constituency);
		assertTrue(until(() -> ((TextView) a.findViewById(R.id.txt_question)).getText().toString().contains(constituency), 10000));
		return a;
	}

	static void pick(Activity a, int id, String item) throws Exception {
		Spinner s = a.findViewById(id);
		assertTrue(until(() -> texts(s).contains(item), 10000));
		// Robolectric's setSelection(i) calls the listener at once and the spinner calls it again at layout, so a
		// second fetch could clear the options just shown; a person's pick calls it once, as setSelection(i, false) does.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
				s.setSelection(i, false);
		run(100);
	}

	/** Chennai Central's vote counts as the server reports them. */
	static String counts() {
		return ((SoapObject) LaunchTest.soap("getConstituencyPollsList", "accessKey", Constants.accessKey, "stateId", "1").getProperty(0)).getProperty("counts").toString();
	}

	static void vote(Activity a) {
		a.findViewById(R.id.img_vote).performClick();
	}

	// the picked option's vote reaches the server, the selection is stored, Home opens
	@Test
	public void voteReachesServerAndHome() throws Exception {
		Activity a = choose("Tamil Nadu", "Chennai Central");
		ViewGroup options = a.findViewById(R.id.party_add_layout);
		assertEquals("K. Arun\nM. Lakshmi\nS. Ravi\n", texts(options));
		options.getChildAt(1).performClick();
		vote(a);
		assertTrue(next(a, 10000) instanceof HomeActivity);
		assertEquals("13,10,4", counts());
		assertTrue(new DatabaseTable(a).getSelected());
	}

	// Skip registers the user in the constituency with answer 0, so no count moves
	@Test
	public void skipRegistersWithoutVote() throws Exception {
		Activity a = choose("Tamil Nadu", "Chennai Central");
		a.findViewById(R.id.btn_skip_proceed).performClick();
		assertTrue(next(a, 10000) instanceof HomeActivity);
		SoapObject user = (SoapObject) LaunchTest.soap("checkUserExist", "registerId", Constants.registerId).getProperty(0);
		assertEquals(Constants.accessKey, user.getProperty("access_key").toString());
		assertEquals("Chennai Central", user.getProperty("constituency").toString());
		assertEquals("13,9,4", counts());
	}

	// Vote with no option, or after the constituency changed since the pick, warns and stays
	@Test
	public void voteWithoutOptionWarns() throws Exception {
		Activity a = choose("Tamil Nadu", "Chennai Central");
		vote(a);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select an option and click Vote", shadowOf(first).getMessage());
		first.dismiss();
		((ViewGroup) a.findViewById(R.id.party_add_layout)).getChildAt(0).performClick();
		pick(a, R.id.constituency_spinner, "Chennai South");
		assertTrue(until(() -> ((TextView) a.findViewById(R.id.txt_question)).getText().toString().contains("South"), 10000));
		vote(a);
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please select an option and click Vote", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(next(a, 500));
		assertEquals("13,9,4", counts());
	}

	// share sends the chooser with the app link text
	@Test
	public void shareSendsAppLink() throws Exception {
		Activity a = next(launch(), 10000);
		a.findViewById(R.id.img_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.norsarex.lok_poll Vote for your favourite ", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Choose constituency: Vote with the server gone toasts, and no screen follows; Skip once it is back goes on to Home
	@Test
	public void voteWithServerUnreachableToasts() throws Exception {
		Activity a = choose("Tamil Nadu", "Madurai");
		((ViewGroup) a.findViewById(R.id.party_add_layout)).getChildAt(0).performClick();
		server.stop();
		vote(a);
		assertTrue(until(() -> "Unable to reach our server please try again later".equals(getTextOfLatestToast()), 5000));
		assertNull(next(a, 500));
		startServer(DATA);
		a.findViewById(R.id.btn_skip_proceed).performClick();
		assertTrue(next(a, 10000) instanceof HomeActivity);
	}

	// a party without a logo (the logos list comes short): its candidate is still listed
	@Test
	public void optionWithoutLogo() throws Exception {
		startServer(DATA, "NUC|blue.png", "NUC|");
		Activity a = choose("Tamil Nadu", "Chennai Central");
		assertEquals("K. Arun\nM. Lakshmi\nS. Ravi\n", texts(a.findViewById(R.id.party_add_layout)));
	}
}
