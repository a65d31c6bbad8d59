/*
 * Opens the search-results and favourites screens directly, with the count extra their callers
 * send, over three inserted Angel rows of which a2 and a3 are favourites. It checks titles built
 * from the count, favourite toggles that set RESULT_OK for the caller, a repeat search that
 * refreshes the same screen, and paging back across a boundary where records are read in chunks of
 * 108.
 */
package com.hd.factory.angel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResultScreensTest extends AppTestBase {

	@Before
	public void fill() {
		store("a1", "Blue Sky", "Angel", "", "");
		store("a2", "Blue Sea", "Angel", "1", "");
		store("a3", "Red Rose", "Angel", "1", "");
	}

	static Intent intent(Class<?> screen, int titleKey, int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The extra is keyed by the string resource's text, as the gallery sends it.
		intent.putExtra(RuntimeEnvironment.getApplication().getString(titleKey), count);
		return intent;
	}

	@Test
	public void searchResultsListMatchesAndSearchAgainInPlace() throws Exception {
		Intent intent = intent(Activity_SearchResult.class, R.string.searchResultCount, 2);
		intent.putExtra("keywords", "Blue");
		Activity_SearchResult activity = Robolectric.buildActivity(Activity_SearchResult.class, intent).setup().get();
		idle(20);
		// The title is the passed count, two spaces, then the label.
		assertEquals("2  Search results", activity.getTitle());
		assertEquals(2, grid(activity).getCount());
		assertEquals("a1", cell(activity, 0).fileName);

		favButton(activity, 0).performClick();
		// Favouriting a1 brings the favourites to three and sets RESULT_OK, so the opener knows to
		// refresh.
		assertEquals(3, new MyDB(activity).getCountsByFavorites());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		search(activity, "Rose");
		// The new search retitles and refills this screen instead of starting another one.
		waitFor(() -> activity.getTitle().toString().startsWith("1 "));
		assertEquals("a3", cell(activity, 0).fileName);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unfavouritingDropsTheRecordAndRetitles() {
		Activity_Favorites activity = Robolectric.buildActivity(Activity_Favorites.class,
				intent(Activity_Favorites.class, R.string.favorite_count, 2)).setup().get();
		idle(20);
		assertEquals("2  Favorites", activity.getTitle());
		assertEquals(2, grid(activity).getCount());

		// Unfavouriting removes the cell and lowers the count in the title.
		favButton(activity, 0).performClick();
		assertEquals("1  Favorites", activity.getTitle());
		assertEquals(1, grid(activity).getCount());
		assertEquals("a3", cell(activity, 0).fileName);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void pagingBackAcrossAChunkEdgeShowsTheChunksLastPage() {
		for (int i = 0; i < 120; i++) {
			store(String.format("f%03d", i), "Sky", "Angel", "1", "");
		}
		Activity_Favorites activity = Robolectric.buildActivity(Activity_Favorites.class,
				intent(Activity_Favorites.class, R.string.favorite_count, 122)).setup().get();
		// a2, a3, f000...f119; 6 a page and 108 a chunk: page 19 is the first of the second chunk
		for (int i = 0; i < 18; i++) {
			activity.findViewById(R.id.btn_next).performClick();
		}
		// Eighteen clicks reach page 19, list indices 108 to 113. Index 0 is a2 and index 1 is a3,
		// so index i holds f(i - 2) and index 108 is f106.
		assertEquals("f106", cell(activity, 0).fileName);
		activity.findViewById(R.id.btn_prev).performClick();
		assertEquals(6, grid(activity).getCount());
		// Page 18 is indices 102 to 107, f100 to f105, all six read back from the first chunk.
		assertEquals("f100", cell(activity, 0).fileName);
	}
}
