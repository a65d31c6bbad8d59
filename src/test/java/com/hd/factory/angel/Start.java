/*
 * Launches the app through its package's launcher intent under Robolectric, with WallpaperServer
 * on the port in MyDatas.wpsServer. It lets the looper and background threads run for about a
 * second, then prints the title, the category count, each grid record with its favourite mark and
 * whether the paging buttons show.
 */
package com.hd.factory.angel;

import static com.hd.factory.angel.AppTestBase.grid;
import static com.hd.factory.angel.AppTestBase.idle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wpserver.WallpaperServer;

/**
 * Starts the app under Robolectric as Android would, from its launcher entry, with the wallpaper
 * server stand-in at MyDatas.wpsServer, and prints what the gallery shows. Not part of the test
 * run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The greedy pattern strips everything up to the last colon, so wpsServer must end in its
		// port.
		HttpServer server = WallpaperServer.start(Integer.parseInt(MyDatas.wpsServer.replaceAll(".*:", "")));
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// 50 rounds of 20 ms sleep plus 20 ms looper time, so the first page and its thumbnails
		// can load.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle(20);
		}
		System.out.println("== " + activity.getTitle() + ": " + MyDatas.selectedCategory + ", "
				+ new MyDB(activity).getCountsByCategory(MyDatas.selectedCategory) + " wallpapers");
		for (int i = 0; i < grid(activity).getCount(); i++) {
			MyWPS wps = (MyWPS) grid(activity).getItemAtPosition(i);
			System.out.println("   " + wps.fileName + "  " + wps.title + (wps.fav.length() > 0 ? "  (favourite)" : ""));
		}
		System.out.println("   prev " + (activity.findViewById(R.id.btn_prev).getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", next " + (activity.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		// Stops the server, which was started here rather than by a base class.
		server.stop(0);
	}
}
