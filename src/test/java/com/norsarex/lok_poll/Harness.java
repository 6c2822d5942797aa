package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsarex.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import pollserver.PollServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the poll server's replacement on 127.0.0.1, the Constants the app
 * keeps between screens reset, activities started from the manifest's launcher or from the intents
 * the screens send, the main looper and background tasks let run. Used by the start command and the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	static final String DATA = "stubs/pollserver/polldata.txt";
	PollServer server;

	@Before
	public void setUpHost() throws Exception {
		Constants.accessKey = "";
		Constants.registerId = "";
		Constants.isAnswered = false;
		Constants.selectedState = null;
		Constants.selectedConstituency = null;
		Constants.statusChange = "0";
		Constants.showText = "";
		Constants.aboutUrl = null;
		Constants.lastCall = "0000-00-00 00:00:00";
		Constants.strMoviesImageUrl = Constants.strNewsImageUrl = Constants.strGalleryImageUrl = Constants.strLeaderImageUrl = null;
		Constants.adType = Constants.userId = null;
		Constants.applicationContext = RuntimeEnvironment.getApplication();
		// The device's /data/data/ (Environment.getDataDirectory()) is the host's own /data: P images go to the app's data folder
		Constants.imagePath = RuntimeEnvironment.getApplication().getDataDir() + "/";
		Constants.States.clear();
		Constants.TotalConstituency.clear();
		Constants.imageCache.evictAll();
		startServer(DATA);
	}

	/** The screens' background tasks finish and post their results before the next test's host is set up. */
	@After
	public void tearDownHost() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 10000);
		run(50);
		server.stop();
	}

	/** Restarts the server on a copy of the data file with each pair (text, replacement) applied. */
	void startServer(String dataFile, String... replace) throws Exception {
		if (server != null)
			server.stop();
		if (replace.length > 0) {
			String text = new String(Files.readAllBytes(new File(dataFile).toPath()), UTF_8);
			for (int i = 0; i < replace.length; i += 2)
				text = text.replace(replace[i], replace[i + 1]);
			Path dir = Files.createTempDirectory("polldata");
			Files.createSymbolicLink(dir.resolve("images"), new File(dataFile).getAbsoluteFile().toPath().resolveSibling("images"));
			dataFile = Files.write(dir.resolve("polldata.txt"), text.getBytes(UTF_8)).toString();
		}
		server = PollServer.start(0, dataFile);
		Constants.URL = server.url() + "webservices.php?wsdl";
		Constants.NAMESPACE = server.url() + "webservices.php/";
		Constants.JsonURL = server.url() + "index.php/";
	}

	static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static Activity start(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background tasks and the main looper run for about ms milliseconds of both clocks. */
	static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs until the condition holds, at most ms; says whether it does. */
	static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50)
			run(50);
		return condition.getAsBoolean();
	}

	/** Runs until the activity starts another one (at most ms), then starts that one; else null. */
	static Activity next(Activity activity, long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return start(intent);
			run(50);
		}
		return null;
	}

	/** The texts a person sees in the view: visible text views and the spinners' items. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof Spinner && ((Spinner) view).getAdapter() != null)
			for (int i = 0; i < ((Spinner) view).getAdapter().getCount(); i++)
				out.append("  ").append(((Spinner) view).getItemAtPosition(i)).append('\n');
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
