package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.JazzyViewPager;
import com.norsarex.utilities.JsonResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PartyPageTest extends Harness {

	Activity home;
	// a Parties cell opens the party page with details, images, the tabs that hold items; Follow turns and turns back.
	@Test
	public void partyPageAndFollow() throws Exception {
		Activity p = party(0);
		String shown = texts(p.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("Rising Sun Front\nFollow to receive updates about this party\nDetails\nPhotos\nVideos\nNews\nK. Arun\n"));
		assertTrue(until(() -> shows(p.findViewById(R.id.img_poster), "red.png") && shows(p.findViewById(R.id.img_cast), "grey.png"), 5000));
		assertEquals("", text(p, R.id.txt_like_count));
		p.findViewById(R.id.user_rating_layout).performClick();
		assertTrue(until(() -> text(p, R.id.txt_review).equals("Following..."), 5000));
		assertEquals("1", text(p, R.id.txt_like_count));
		assertEquals(R.drawable.img_unfollow, shadowOf(p.findViewById(R.id.user_rating).getBackground()).getCreatedFromResId());
		assertEquals("11", media("userRating") + media("like_count"));
		p.findViewById(R.id.user_rating_layout).performClick();
		assertTrue(until(() -> text(p, R.id.txt_review).equals("Follow to receive updates about this party"), 5000));
		assertTrue(text(p, R.id.txt_like_count).matches("0?"));
		assertEquals(R.drawable.img_follow, shadowOf(p.findViewById(R.id.user_rating).getBackground()).getCreatedFromResId());
		assertEquals("00", media("userRating") + media("like_count"));
	}

	// a party without media or news shows only Details; an empty field hides its row.
	@Test
	public void partyWithoutItemsShowsDetailsOnly() throws Exception {
		Activity p = party(3);
		assertEquals("Coastal Farmers League", text(p, R.id.txt_movie_title));
		for (int id : new int[] { R.id.layout_tab_2, R.id.layout_tab_3, R.id.layout_tab_4, R.id.duration_layout })
			assertEquals(View.GONE, p.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.tab_1_container).getVisibility());
	}

	// leaving the party page while it loads (share, home) and coming back: it still fills.
	@Test
	public void partyPageAfterBriefLeave() throws Exception {
		Constants.accessKey = "demo-key";
		Activity p = Robolectric.buildActivity(PartiesDetailActivity.class, new Intent().putExtra("movieId", "1")).setup().pause().resume().get();
		assertTrue(until(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE, 5000));
		assertEquals("Rising Sun Front", text(p, R.id.txt_movie_title));
	}

	// the details failed to load (server gone), then Follow once the server is back: the loader still hides.
	@Test
	public void followAfterFailedLoad() throws Exception {
		Constants.accessKey = "demo-key";
		server.stop();
		Activity p = start(new Intent(RuntimeEnvironment.getApplication(), PartiesDetailActivity.class).putExtra("movieId", "1"));
		assertTrue(until(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE, 5000));
		startServer(DATA);
		p.findViewById(R.id.user_rating_layout).performClick();
		assertTrue(until(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE, 5000));
	}

	// offline: after an online visit, the cached party and its news, no photos, videos or Follow.
	@Test
	public void offlineShowsCachedPartyAndNews() throws Exception {
		party(0).finish();
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity p = tapParty(0);
		assertEquals("Rising Sun Front", text(p, R.id.txt_movie_title));
		assertEquals(View.GONE, p.findViewById(R.id.user_rating_layout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.layout_tab_2).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.layout_tab_4).getVisibility());
		p.findViewById(R.id.txt_tab_4).performClick();
		assertTrue(texts(p.findViewById(R.id.tab_4_container)).contains("RSF campaign song launched"));
	}

	// a news row of the party page opens the pager; title, counter and date follow a page change; the video
	// (another parameter before its v=) opens ACTION_VIEW.
	@Test
	public void newsPager() throws Exception {
		startServer(DATA, "watch?v=rsf2024rally", "watch?t=5&v=rsf2024rally");
		Activity p = party(0);
		p.findViewById(R.id.txt_tab_4).performClick();
		((ViewGroup) ((ViewGroup) p.findViewById(R.id.tab_4_container)).getChildAt(0)).getChildAt(0).performClick();
		Activity n = next(p, 1000);
		assertEquals("RSF releases its manifesto 1/2", text(n, R.id.txt_title) + " " + text(n, R.id.txt_page));
		JazzyViewPager pager = n.findViewById(R.id.jazzy_pager);
		pager.setCurrentItem(1);
		run(100);
		assertEquals("RSF campaign song launched 2/2", text(n, R.id.txt_title) + " " + text(n, R.id.txt_page));
		View page = pager.findViewFromObject(1);
		assertEquals("5 APR 2024, 10:05 PM", ((TextView) page.findViewById(R.id.txt_news_date)).getText().toString());
		page.findViewById(R.id.img_overlay).performClick();
		Intent view = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://www.youtube.com/watch?t=5&v=rsf2024rally", view.getAction() + " " + view.getData());
	}

	// a photo tile opens the viewer at that photo, loaded from the server's gallery URL.
	@Test
	public void photoViewer() throws Exception {
		Activity p = party(0);
		p.findViewById(R.id.txt_tab_2).performClick();
		Constants.imageCache.evictAll();
		ImagesTest.bases(null, null, Constants.strGalleryImageUrl, null);
		((ViewGroup) ((ViewGroup) ((ViewGroup) p.findViewById(R.id.tab_2_container)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
		Activity v = next(p, 1000);
		ViewPager pager = v.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(until(() -> shows(pager.findViewWithTag("orange.png1"), "orange.png"), 5000));
	}

	/** HomeActivity of the registered user, then a tap on the Parties grid cell at index i. */
	Activity party(int i) throws Exception {
		Constants.accessKey = "demo-key";
		home = start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		return tapParty(i);
	}

	Activity tapParty(int i) throws Exception {
		assertTrue(until(() -> HomeTest.tabs(home).endsWith("News,"), 5000));
		run(100);
		GridView grid = HomeTest.page(home, 1).findViewById(R.id.parties_grid);
		grid.performItemClick(grid.getChildAt(i), i, 0);
		Activity p = next(home, 1000);
		assertTrue(until(() -> p.findViewById(R.id.loader).getVisibility() == View.GONE, 5000));
		return p;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view shows the image cached under key (a loaded image, not its placeholder). */
	static boolean shows(ImageView v, String key) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() == Constants.getImageFromCache(key);
	}

	String media(String field) throws Exception {
		return new JSONObject(new JsonResponse().getResponseText(Constants.JsonURL + "movieMedias?accessKey=demo-key&movieId=1", Constants.GET)).getJSONObject("values").getString(field);
	}
}
