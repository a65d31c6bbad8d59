package com.hd.factory.angel;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * The app's settings and screen figures, shared as statics, and the image URLs on the wallpaper
 * server. A thumbnail is at wpsServer + "/thumbs/" + fileName + ".jpg" and the full image at
 * wpsServer + "/wallpapers/" + fileName + ".jpg".
 */
public class MyDatas {
	/**
	 * Category the gallery shows, as stored in the category column.
	 */
	public static String selectedCategory = "Angel";
	/**
	 * The wallpaper server; the stand-in in stubs/server listens here on this machine.
	 */
	public static String wpsServer = "http://127.0.0.1:8765";
	/**
	 * With checkBy_bigdone_pre set, "/DONE_PRE/" keeps only records with icheck = 1 and
	 * "/DONE_4US/" any record with a non-empty icheck. Off by default: every record shows.
	 */
	public static String myDoneFolder = "/DONE_PRE/";
	public static boolean checkBy_bigdone_pre = false;
	/**
	 * Shows the ad spacer (and the detail's back button) for ever instead of hiding the banner on
	 * page turns.
	 */
	public static boolean isShowAD4Check = false;
	public static boolean needUpdateADViews = false;
	/**
	 * Set once the first interstitial is scheduled in this process.
	 */
	public static boolean fullADHasShowed = false;
	/**
	 * Delay in ms before the next interstitial load.
	 */
	public static int full_ad_refresh_time = 180000;

	/**
	 * Screen size in pixels, thumbnail size and widest thumbnail in dp.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static int thumbImageWidth = 120;
	public static int thumbImageHeight = 90;
	public static int max_ThumbImageWidth = 120;

	/**
	 * The usual emulator builds have a "generic" fingerprint or an "sdk" model, and their radio
	 * names the network "Android".
	 */
	public static boolean isEmulator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk")
				|| "Android".equals(tm.getNetworkOperatorName());
	}

	public void displayThumbImage(Activity activity, String server, String fileName,
			ImageLoader imageLoader, ImageView imageView) {
		imageLoader.displayImage(server + "/thumbs/" + fileName + ".jpg", imageView);
	}

	public void displayBigImage(Activity activity, String server, String fileName,
			ImageLoader imageLoader, ImageSize imageSize, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		imageLoader.loadImage(server + "/wallpapers/" + fileName + ".jpg", imageSize, options,
				listener, progressListener);
	}
}
