/*
 * Tests ImageLoader and LoadImageUrl against the harness server. It covers dropping results for
 * views whose tag changed, each type's base URL, party images saved to and read back from disk,
 * and the image cache's size unit. Each test starts with all four base URLs on the server's
 * images/ path.
 */
package com.norsarex.lok_poll;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.LoadImageUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.norsarex.lok_poll.PartyPageTest.shows;
import static org.junit.Assert.*;

public class ImagesTest extends Harness {

	String ok, none;

	@Before
	public void images() {
		ok = server.url() + "images/";
		none = server.url() + "none/";
		bases(ok, ok, ok, ok);
	}

	// a loaded image (ImageLoader and LoadImageUrl, downloaded or cached) is set only while the view's tag still matches.
	@Test
	public void imageOnlyWhileTagMatches() throws Exception {
		ImageView kept = view("a"), moved = view("b"), keptUrl = view("c"), movedUrl = view("d");
		Drawable placeholder = moved.getDrawable(), placeholderUrl = movedUrl.getDrawable();
		new ImageLoader().loadImage(kept, "green.png", "N", "a");
		new ImageLoader().loadImage(moved, "blue.png", "N", "b");
		new LoadImageUrl().loadImage(keptUrl, ok + "red.png", "c");
		new LoadImageUrl().loadImage(movedUrl, ok + "grey.png", "d");
		// Retagging after the load starts stands for a view reused for another item, so the
		// finished image must not appear on it.
		moved.setTag("other");
		movedUrl.setTag("other");
		assertTrue(until(() -> shows(kept, "green.png") && shows(keptUrl, ok + "red.png"), 5000));
		// Waits until both downloads sit in the cache, so the placeholder checks below see a
		// result that arrived and was dropped, not one still pending.
		assertTrue(until(() -> Constants.getImageFromCache("blue.png") != null && Constants.getImageFromCache(ok + "grey.png") != null, 5000));
		run(100);
		assertSame(placeholder, moved.getDrawable());
		assertSame(placeholderUrl, movedUrl.getDrawable());
		// A cache hit with a stale tag must also leave the placeholder.
		new ImageLoader().loadImage(moved, "blue.png", "N", "b");
		new LoadImageUrl().loadImage(movedUrl, ok + "grey.png", "d");
		assertSame(placeholder, moved.getDrawable());
		assertSame(placeholderUrl, movedUrl.getDrawable());
		// With the tag matching, the cached bitmap shows at once; the next line asserts without
		// waiting.
		new ImageLoader().loadImage(moved, "blue.png", "N", "other");
		assertTrue(shows(moved, "blue.png"));
	}

	// each type loads from its own base URL: N news, L leader, G gallery, P movies.
	@Test
	public void eachTypeFromItsBaseUrl() throws Exception {
		String[] types = { "N", "L", "G", "P" }, names = { "red.png", "green.png", "blue.png", "grey.png" };
		for (int i = 0; i < 4; i++) {
			// Only type i's base is the server's images/ path, the others none/. For example, i =
			// 1 sets only the leader base, so L must load from its own URL.
			bases(i == 0 ? ok : none, i == 1 ? ok : none, i == 2 ? ok : none, i == 3 ? ok : none);
			ImageView v = view("t");
			String name = names[i];
			new ImageLoader().loadImage(v, name, types[i], "t");
			assertTrue(types[i], until(() -> shows(v, name), 5000));
		}
	}

	// a P image is saved under imagePath/<package>/parties/ and read back from there.
	@Test
	public void partyImageSavedAndReadBack() throws Exception {
		File file = new File(Constants.imagePath + RuntimeEnvironment.getApplication().getPackageName() + "/parties/purple.png");
		ImageView v = view("p");
		new ImageLoader().loadImage(v, "purple.png", "P", "p");
		assertTrue(until(() -> shows(v, "purple.png") && file.length() > 0, 5000));
		Constants.imageCache.evictAll();
		// With the cache emptied and every base on none/, the second load can only come from the
		// saved file.
		bases(none, none, none, none);
		ImageView again = view("p");
		new ImageLoader().loadImage(again, "purple.png", "P", "p");
		assertTrue(until(() -> shows(again, "purple.png"), 5000));
	}

	// the image cache counts kilobytes, not bitmaps: 100 x 100 ARGB pixels take 39 of its units.
	@Test
	public void cacheCountsKilobytes() {
		Constants.addImageToCache("k", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// 100 × 100 pixels × 4 bytes = 40000 bytes, and 40000 / 1024 = 39 in integer division.
		assertEquals(39, Constants.imageCache.size());
	}

	static ImageView view(String tag) {
		ImageView v = new ImageView(RuntimeEnvironment.getApplication());
		// A known placeholder lets the tests check with assertSame that a dropped load left the
		// drawable unchanged.
		v.setImageResource(R.drawable.img_default_np);
		v.setTag(tag);
		return v;
	}

	static void bases(String news, String leader, String gallery, String movies) {
		Constants.strNewsImageUrl = news;
		Constants.strLeaderImageUrl = leader;
		Constants.strGalleryImageUrl = gallery;
		Constants.strMoviesImageUrl = movies;
	}
}
