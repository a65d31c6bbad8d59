/*
 * Drives the launcher screen Activity_Main and its Fragment_Gallery_Base over the records shipped
 * in the assets database. It covers the first-start copy, six-cell pages with prev and next
 * buttons, favourite toggles, the search dialog, the favourites menu, cache clearing, the banner
 * on page turns and the interstitial schedule. open builds and resumes the activity, finds the
 * fragment in the content view and runs the looper briefly, so work posted during creation runs
 * before any assertion. The ad tests call the fragment's listener methods directly to feed in ad
 * outcomes.
 */
package com.hd.factory.angel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends AppTestBase {
	ActivityController<Activity_Main> controller;
	Activity_Main activity;
	Fragment_Gallery_Base gallery;

	void open() {
		controller = Robolectric.buildActivity(Activity_Main.class).setup();
		activity = controller.get();
		gallery = (Fragment_Gallery_Base) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		idle(20);
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** True once every cell shows its thumbnail from the server stand-in (160 px wide). */
	boolean thumbnailsShown() {
		for (int i = 0; i < grid(activity).getChildCount(); i++) {
			ImageView image = (ImageView) grid(activity).getChildAt(i).findViewById(R.id.image_grid);
			if (!(image.getDrawable() instanceof BitmapDrawable)
					|| ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 160) {
				return false;
			}
		}
		// An empty grid would pass the loop with nothing checked, so it counts as not shown.
		return grid(activity).getChildCount() > 0;
	}

	@Test
	public void firstStartShipsTheRecordsAndShowsPageOne() throws Exception {
		// The database must not exist yet, so open takes the path that copies the shipped file.
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath(MyDB.DB_NAME).exists());
		open();
		// 23 shipped records. The grid shows 6 of them, newest file name first, so angel_15 leads
		// page one.
		assertEquals(23, new MyDB(activity).getCounts());
		assertEquals(6, grid(activity).getCount());
		assertEquals("angel_15", cell(activity, 0).fileName);
		assertTrue(shown(R.id.btn_next));
		assertFalse(shown(R.id.btn_prev));
		waitFor(this::thumbnailsShown);
	}

	@Test
	public void pagesThroughTheCategory() {
		open();
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("angel_09", cell(activity, 0).fileName);
		assertTrue(shown(R.id.btn_prev));
		activity.findViewById(R.id.btn_next).performClick();
		// Page three holds the last 3 of the category's 15 records (6 + 6 + 3), so the next button
		// hides.
		assertEquals(3, grid(activity).getCount());
		assertFalse(shown(R.id.btn_next));
		activity.findViewById(R.id.btn_prev).performClick();
		assertEquals("angel_09", cell(activity, 0).fileName);
		assertTrue(shown(R.id.btn_next));
	}

	@Test
	public void favouriteToggleIsStored() {
		open();
		favButton(activity, 0).performClick();
		assertTrue(favButton(activity, 0).isSelected());
		// Reads the mark back from the database, with arguments order column, offset and limit,
		// rather than from the cell's state.
		assertEquals("angel_15", new MyDB(activity).getFavoritesWPSs("filename", 0, 9).get(0).fileName);
		favButton(activity, 0).performClick();
		assertFalse(favButton(activity, 0).isSelected());
		assertEquals(0, new MyDB(activity).getCountsByFavorites());
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void favouriteOnARecycledCellMarksThatCellsRecord() {
		open();
		// a short screen shows part of the page, so scrolling recycles the top cells
		grid(activity).scrollListBy(400);
		int last = grid(activity).getChildCount() - 1;
		// Child index last maps to adapter position first visible + last. After the scroll that
		// child's view may have shown an earlier record, and the mark must go to the record now
		// bound to it.
		int position = grid(activity).getFirstVisiblePosition() + last;
		grid(activity).getChildAt(last).findViewById(R.id.btn_fav).performClick();
		assertEquals(cell(activity, position).fileName,
				new MyDB(activity).getFavoritesWPSs("filename", 0, 9).get(0).fileName);
	}

	@Test
	public void searchOpensResultsOrSaysNothingFound() throws Exception {
		open();
		search(activity, "Blue");
		// The results screen is not started within the click, so the test waits for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_SearchResult.class.getName(), intent.getComponent().getClassName());
		// Four shipped titles contain "Blue". The count and the keywords travel as extras keyed by
		// string resources.
		assertEquals(4, intent.getIntExtra(activity.getString(R.string.searchResultCount), 0));
		assertEquals("Blue", intent.getStringExtra(activity.getString(R.string.keywords)));

		search(activity, "Zebra");
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());

		// Blank keywords start nothing: after a second of looper time there is still one toast and
		// no started activity.
		search(activity, "   ");
		idle(1000);
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void favouritesMenuOpensTheScreenAndItsResultRefreshesMarks() {
		open();
		shadowOf(activity).clickMenuItem(R.id.menu_my_favorite);
		// With no favourites, the menu shows the toast instead of opening the screen.
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		new MyDB(activity).setWPSFav("angel_15", true);
		shadowOf(activity).clickMenuItem(R.id.menu_my_favorite);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Favorites.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(activity.getString(R.string.favorite_count), 0));
		// Marking in the database alone leaves the cell unchanged.
		assertFalse(favButton(activity, 0).isSelected());
		// Only the result handed back from the favourites screen makes the gallery reread its
		// page.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		idle(20);
		assertTrue(favButton(activity, 0).isSelected());
	}

	@Test
	public void clearCacheEmptiesBothImageCaches() throws Exception {
		open();
		waitFor(this::thumbnailsShown);
		ImageLoader loader = ImageLoader.getInstance();
		String thumb = MyDatas.wpsServer + "/thumbs/angel_15.jpg";
		// Both caches key the thumbnail by its full URL.
		assertTrue(loader.getDiskCache().get(thumb).exists());
		assertFalse(loader.getMemoryCache().keys().isEmpty());
		shadowOf(activity).clickMenuItem(R.id.menu_clear_cache);
		assertFalse(loader.getDiskCache().get(thumb).exists());
		assertTrue(loader.getMemoryCache().keys().isEmpty());
	}

	@Test
	public void updateAllViewsKeepsThePageAndRereadsIt() {
		open();
		activity.findViewById(R.id.btn_next).performClick();
		new MyDB(activity).setWPSFav("angel_09", true);
		MyDatas.isShowAD4Check = true;
		MyDatas.needUpdateADViews = true;
		// Stays on page two, rereads its records and applies the two ad flags, so the new
		// favourite and the spacer both show.
		gallery.updateAllViews();
		assertEquals("angel_09", cell(activity, 0).fileName);
		assertEquals("1", cell(activity, 0).fav);
		assertTrue(shown(R.id.btn_prev));
		assertTrue(shown(R.id.ad_space_bar));
	}

	@Test
	public void bannerHidesOnAPageTurnAndComesBack() {
		open();
		assertTrue(shown(R.id.ad_content_layout));
		activity.findViewById(R.id.btn_next).performClick();
		assertFalse(shown(R.id.ad_content_layout));
		// Within 3.5 s of looper time the banner shows again.
		idle(3500);
		assertTrue(shown(R.id.ad_content_layout));
		// after a failed request page turns no longer bring it back
		gallery.new MyAdmobAdListener(gallery.adLayout, gallery.adSpaceLayout).onAdFailedToLoad(3);
		// A failed banner request hides it at once.
		assertFalse(shown(R.id.ad_content_layout));
		activity.findViewById(R.id.btn_prev).performClick();
		idle(3500);
		assertFalse(shown(R.id.ad_content_layout));
	}

	@Test
	public void interstitialIsScheduledBySimCountryShownAndReloaded() {
		Context app = RuntimeEnvironment.getApplication();
		// A SIM country is set so that the interstitial schedule runs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		open();
		// The interstitial is still null at 29 s and exists, not yet loaded, at 31 s, so the first
		// one is created between 29 and 31 s after opening.
		idle(29000);
		assertNull(gallery.mAdmobHandler.itAd);
		idle(2000);
		assertFalse(gallery.mAdmobHandler.itAd.isLoaded());
		assertEquals(180000, MyDatas.full_ad_refresh_time);
		// After full_ad_refresh_time (180 s) a show message is queued.
		idle(180000);
		assertTrue(gallery.mAdmobHandler.hasMessages(Fragment_Gallery_Base.AdmobHandler.SHOW_ADMOB_FULLAD));
		// a failed load is retried after 30 s
		gallery.new MyAdmobFullListener(gallery.mAdmobHandler.itAd, gallery.mAdmobHandler.adRequestFull)
				.onAdFailedToLoad(0);
		// A failed load cuts the delay to 30 s, and once that retry has run it is back at 180 s.
		assertEquals(30000, MyDatas.full_ad_refresh_time);
		idle(30000);
		assertEquals(180000, MyDatas.full_ad_refresh_time);
		// the cycle ends with the screen
		controller.destroy();
		// Destroying the activity removes the pending show message.
		assertFalse(gallery.mAdmobHandler.hasMessages(Fragment_Gallery_Base.AdmobHandler.SHOW_ADMOB_FULLAD));
	}

	@Test
	public void noInterstitialOnAnEmulator() {
		// A fingerprint starting with "generic" makes MyDatas.isEmulator return true.
		ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:10/QSR1/1:userdebug/test-keys");
		open();
		// Five minutes of looper time: no interstitial is created and no init message is queued.
		idle(300000);
		assertNull(gallery.mAdmobHandler.itAd);
		assertFalse(gallery.mAdmobHandler.hasMessages(Fragment_Gallery_Base.AdmobHandler.INIT_ADMOB_FULLAD));
	}
}
