package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norsarex.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pollserver.PollServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=AppRun): starts the poll server's replacement, runs the
 * app from the manifest's launcher in Robolectric, follows each activity a screen starts and
 * prints each screen's name and texts. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	static PollServer startServer(String dataFile) throws Exception {
		PollServer server = PollServer.start(0, dataFile);
		Constants.URL = server.url() + "webservices.php?wsdl";
		Constants.NAMESPACE = server.url() + "webservices.php/";
		Constants.JsonURL = server.url() + "index.php/";
		return server;
	}

	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets background tasks and the main looper run for about ms milliseconds of both clocks. */
	static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs until the activity starts another one (at most ms), then starts that one, or null. */
	static Activity next(Activity activity, long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return start(intent);
			run(50);
		}
		return null;
	}

	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
			for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
				if (((AdapterView<?>) view).getItemAtPosition(i) instanceof CharSequence)
					out.append("  ").append(((AdapterView<?>) view).getItemAtPosition(i)).append('\n');
		if (view instanceof ViewGroup && !(view instanceof AdapterView && view instanceof android.widget.Spinner))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void startApp() throws Exception {
		PollServer server = startServer("stubs/pollserver/polldata.txt");
		Activity activity = launch();
		while (activity != null) {
			run(500);
			StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
			texts(activity.getWindow().getDecorView(), out);
			System.out.print(out);
			activity = next(activity, 5000);
		}
		server.stop();
	}
}
