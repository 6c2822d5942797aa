package com.norsarex.lok_poll;

import android.app.Activity;

import org.junit.Test;

/**
 * The start command (mvn -q test -Dtest=AppRun): the app from the manifest's launcher against the
 * poll server's replacement; prints the name of each screen it reaches and the texts it shows.
 */
public class AppRun extends Harness {

	@Test
	public void startApp() throws Exception {
		Activity activity = launch();
		while (activity != null) {
			run(500);
			System.out.print("== " + activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
			activity = next(activity, 5000);
		}
	}
}
