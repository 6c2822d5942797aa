package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.norsarex.utilities.SOAP;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends Harness {

	/** A second SOAP call to the server, as the app makes them; its values. */
	static SoapObject soap(String method, String... params) {
		SOAP call = new SOAP();
		SoapObject request = call.getRequest(method);
		for (int i = 0; i < params.length; i += 2)
			request.addProperty(params[i], params[i + 1]);
		return call.getValues(request);
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void offline() {
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// a new install goes on to pick its constituency
	@Test
	public void newInstallReachesChooseConstituency() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof SplashScreen && splash.getApplication() instanceof MyApplicationClass);
		assertEquals("Lok Poll\n", texts(splash.getWindow().getDecorView()));
		assertTrue(next(splash, 10000) instanceof Choose_constituency);
	}

	// GCM gives an id the server knows; checkUserExist stores its selection, so Home opens
	@Test
	public void knownUserReachesHome() throws Exception {
		ctx().getSharedPreferences("gcm_stand_in", 0).edit().putString("registration_id", "demo-device").commit();
		assertTrue(next(launch(), 10000) instanceof HomeActivity);
	}

	// no reply to checkUserExist (the server fails on the known user's lookup): no crash, the launch goes on
	@Test
	public void userLookupWithoutReplyGoesOn() throws Exception {
		startServer(DATA, "demo-device|demo-key|1|", "demo-device|demo-key|0|");
		ctx().getSharedPreferences("gcm_stand_in", 0).edit().putString("registration_id", "demo-device").commit();
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			assertTrue(next(launch(), 10000) instanceof Choose_constituency);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals("[]", crashes.toString());
	}

	// leaving the splash briefly while it asks the server (a call, the home button): it still goes on
	@Test
	public void briefLeaveStillGoesOn() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().pause().resume().get();
		assertTrue(next(splash, 10000) instanceof Choose_constituency);
	}

	// status 1 opens Home at once, its Polling tab showing show_text in place of the buttons
	@Test
	public void closedPollShowsShowText() throws Exception {
		startServer(DATA, "0|0|Polling", "1|0|Polling");
		Activity home = next(launch(), 1000);
		assertTrue(home instanceof HomeActivity);
		assertTrue(until(() -> HomeTest.tabs(home).endsWith("News,"), 10000));
		assertEquals("Polling has closed. Thank you for voting!\n", texts(HomeTest.page(home, 0)));
		assertEquals(View.INVISIBLE, HomeTest.page(home, 0).findViewById(R.id.polling_layout).getVisibility());
	}

	// offline with nothing stored: a toast, and the splash stays
	@Test
	public void offlineWithoutSelectionToasts() throws Exception {
		offline();
		Activity splash = launch();
		run(2100);
		assertEquals("No Internet Connection Available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	// no reply to getExpiryStatus: a toast, and no screen follows
	@Test
	public void unreachableServerToasts() throws Exception {
		server.stop();
		Activity splash = launch();
		assertTrue(until(() -> "Unable to reach our server please try again later".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(next(splash, 2500));
	}

	// A getExpiryStatus reply without show_text and about_url: the launch still goes on
	@Test
	public void expiryReplyWithoutFieldsStillLaunches() throws Exception {
		startServer(DATA, "|show_text|about_url", "");
		assertTrue(next(launch(), 5000) instanceof Choose_constituency);
	}
}
