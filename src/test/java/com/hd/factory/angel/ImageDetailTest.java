/*
 * Exercises Activity_ImageDetail. openDetail goes through the gallery, turning pages and tapping a
 * cell, builds the detail screen from the intent the gallery fired, and waits until the full image
 * is in mBitmap. The tests check the fitted size, the zoom limits, drag scrolling, setting the
 * wallpaper, saving a JPEG with a media-scan broadcast, the back button and the interstitial
 * schedule.
 */
package com.hd.factory.angel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class ImageDetailTest extends AppTestBase {
	ActivityController<Activity_ImageDetail> controller;
	Activity_ImageDetail detail;

	/** Taps the thumbnail at position on the gallery's page and opens the detail it starts. */
	void openDetail(int page, int position) throws Exception {
		Activity_Main gallery = Robolectric.buildActivity(Activity_Main.class).setup().get();
		idle(20);
		for (int i = 1; i < page; i++) {
			gallery.findViewById(R.id.btn_next).performClick();
			idle(20);
		}
		GridView grid = grid(gallery);
		// Passes the child view with position as both position and id. The child index equals the
		// position only while the whole page is on screen, as on the default screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		controller = Robolectric.buildActivity(Activity_ImageDetail.class, intent).setup();
		detail = controller.get();
		waitFor(() -> detail.mBitmap != null);
	}

	void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			detail.findViewById(id).performClick();
		}
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends the event straight to the image view in its own coordinates, with no meta state.
		detail.imageDetail.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void opensTheFullImageFittedToTheScreen() throws Exception {
		openDetail(1, 0);
		assertEquals("angel_15", detail.fileName);
		assertEquals("Winged Heart", detail.fileTitle);
		// The server's full image is 480 px wide.
		assertEquals(480, detail.mBitmap.getWidth());
		assertEquals(View.GONE, detail.progressBar.getVisibility());
		assertEquals(View.GONE, detail.progressTxt.getVisibility());
		// 320x470 portrait screen: the height fits, 470 * 480 / 800 wide
		assertEquals(282, detail.imageDetail.getLayoutParams().width);
		assertEquals(470, detail.imageDetail.getLayoutParams().height);
	}

	@Test
	public void zoomStepsStopAfterFourEachWay() throws Exception {
		openDetail(1, 0);
		int width = 282;
		for (int i = 0; i < 4; i++) {
			// Each zoom step multiplies the width by 1.5 and truncates: 282, 423, 634, 951, 1426.
			// The fifth click changes nothing.
			width = (int) (width * 1.5f);
		}
		click(R.id.btn_zoom, 5);
		assertEquals(width, detail.imageDetail.getLayoutParams().width);
		for (int i = 0; i < 8; i++) {
			// Truncation drifts on the way down: 950, 633, 422, 281, then four steps below the
			// fitted size to 187, 124, 82 and 54. The ninth click changes nothing.
			width = (int) (width * (2f / 3));
		}
		click(R.id.btn_zoomout, 9);
		assertEquals(width, detail.imageDetail.getLayoutParams().width);
	}

	@Test
	public void dragScrollsTheEnlargedImageWithinItsBounds() throws Exception {
		openDetail(1, 0);
		click(R.id.btn_zoom, 1); // 423x705 on 320x470: 103 by 235 to scroll
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_MOVE, 150, 250);
		// Moving the finger 50 left and 50 up scrolls the content 50 right and 50 down.
		assertEquals(50, detail.imageDetail.getScrollX());
		assertEquals(50, detail.imageDetail.getScrollY());
		touch(MotionEvent.ACTION_MOVE, 0, 200); // 150 more across is past the edge
		// X would reach 200, past the 103 limit, so that axis keeps 50 instead of stopping at 103,
		// while Y takes its 50 and reaches 100.
		assertEquals(50, detail.imageDetail.getScrollX());
		assertEquals(100, detail.imageDetail.getScrollY());
	}

	@Test
	public void setsTheWallpaper() throws Exception {
		openDetail(1, 0);
		click(R.id.btn_setwallpaper, 1);
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
		// The wallpaper is the full 480 px bitmap, not the scaled view.
		assertEquals(480, shadowOf(WallpaperManager.getInstance(detail))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void savesAJpegNamedFromTitleAndFileToPictures() throws Exception {
		openDetail(2, 5); // angel_04, "Angel's Smile"
		click(R.id.btn_download, 1);
		// The name is the title with its apostrophe dropped and its space turned into an
		// underscore, followed by the file name.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Angels_Smileangel_04.jpg");
		FileInputStream in = new FileInputStream(saved);
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// The first broadcast asks the media scanner to add the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		assertEquals("Saved to Pictures", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backButtonComesWithTheAdSpacerAndCloses() throws Exception {
		// Set before the screen is built, so the spacer and back button show from the start.
		MyDatas.isShowAD4Check = true;
		openDetail(1, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ad_space_bar).getVisibility());
		click(R.id.btn_backto, 1);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void interstitialIsScheduledOnADeviceOnly() throws Exception {
		openDetail(1, 0);
		// On a device build the detail queues its interstitial setup right away.
		assertTrue(detail.mAdmobHandler.hasMessages(Activity_ImageDetail.AdmobHandler.INIT_ADMOB_FULLAD));
		// and ends with the screen
		controller.destroy();
		assertFalse(detail.mAdmobHandler.hasMessages(Activity_ImageDetail.AdmobHandler.INIT_ADMOB_FULLAD));
		// With an emulator fingerprint, the next detail screen queues nothing.
		ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:10/QSR1/1:userdebug/test-keys");
		openDetail(1, 0);
		assertFalse(detail.mAdmobHandler.hasMessages(Activity_ImageDetail.AdmobHandler.INIT_ADMOB_FULLAD));
	}
}
