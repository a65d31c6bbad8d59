/*
 * Base for the Robolectric tests. It starts one WallpaperServer for each test class and points
 * MyDatas.wpsServer at it before each test. After each test it puts the static settings back and
 * destroys the ImageLoader singleton, so no state carries into the next test. The helpers advance
 * the main looper clock, poll for background work, reach grid cells and their favourite buttons,
 * drive the search dialog and insert rows straight into MyDB.
 */
package com.hd.factory.angel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wpserver.WallpaperServer;

/**
 * Runs each test against the wallpaper server stand-in and puts the shared settings back after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and pointAtServer reads back the one it
		// chose.
		server = WallpaperServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAtServer() {
		// as on a phone, where a tap selects no grid cell
		new Instrumentation().setInTouchMode(true);
		MyDatas.wpsServer = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void resetSettings() {
		MyDatas.checkBy_bigdone_pre = false;
		MyDatas.myDoneFolder = "/DONE_PRE/";
		MyDatas.isShowAD4Check = false;
		MyDatas.needUpdateADViews = false;
		MyDatas.fullADHasShowed = false;
		// Destroys the loader only if a screen initialised it, so the next test's screen starts
		// with a fresh configuration and fresh caches.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Lets the main looper run for ms of its clock, giving background work real time too. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, each round giving 20 ms of real time and 20 ms of looper time,
		// about 10 s in all. The sleep gives loader threads time to finish, and the idle delivers
		// what they posted to the main thread.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.grid_images);
	}

	static View favButton(Activity activity, int position) {
		// getChildAt indexes visible children, so position counts from the first visible cell, not
		// from the adapter's start.
		return grid(activity).getChildAt(position).findViewById(R.id.btn_fav);
	}

	/** Types keywords into the search dialog and presses its positive button. */
	static void search(Activity activity, String keywords) {
		activity.findViewById(R.id.btn_search).performClick();
		// Expects the search button to open an AlertDialog whose custom view is the keywords
		// EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(keywords);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static MyWPS cell(Activity activity, int position) {
		return (MyWPS) grid(activity).getItemAtPosition(position);
	}

	static void store(String fileName, String title, String category, String fav, String check) {
		MyDB db = new MyDB(RuntimeEnvironment.getApplication());
		ContentValues cv = new ContentValues();
		cv.put(MyDB.TABLE_FILENAME, fileName);
		cv.put(MyDB.TABLE_TITLE, title);
		cv.put(MyDB.TABLE_CATEGORY, category);
		cv.put(MyDB.TABLE_FAVORITE, fav);
		cv.put(MyDB.TABLE_CHECK, check);
		// Inserts through MyDB's open handle, bypassing its query methods; columns not put here
		// are left unset.
		db.mDB.insert(MyDB.TABLE_NAME, null, cv);
		db.close();
	}
}
