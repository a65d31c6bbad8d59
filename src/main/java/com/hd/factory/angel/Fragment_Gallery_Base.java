/*
 * Shows the wallpaper records of one category as a paged thumbnail grid, with a favourite toggle
 * on each cell, a keyword search and banner and full-screen ads. Records come from MyDB in chunks
 * of several pages; pageIndex picks a page, and imageBeginIndex and imageEndIndex mark its slice
 * of the cached chunk, which MyGridAdapter shows. The prev and next buttons move pageIndex and
 * reload the chunk only when the page crosses a chunk boundary. Child activities for details,
 * favourites and search report back through onActivityResult, which refreshes the cache. Two
 * Handlers run the ad timing: one brings the banner back after page turns, one loops interstitial
 * loads.
 */
package com.hd.factory.angel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Fragment_Gallery_Base extends Fragment {

	/**
	 * Guards the prev and next handlers so a page turn is not re-entered while it is still
	 * running.
	 */
	boolean onclicking = false;
	String orderBy = "filename";
	String category = MyDatas.selectedCategory;

	/**
	 * Holds one chunk of records, starting at imageDBIndex, not the whole category.
	 */
	ArrayList<MyWPS> mImagesList;

	/**
	 * Database offset of the cached chunk, always a multiple of GET_FROM_DB_EVERYTIME.
	 */
	int imageDBIndex = 0;
	/**
	 * Zero-based page shown in the grid.
	 */
	int pageIndex = 0;
	/**
	 * Half-open slice [imageBeginIndex, imageEndIndex) of mImagesList shown on the current page.
	 */
	int imageBeginIndex = 0;
	int imageEndIndex = 0;
	int imagesNumsEveryPage = 6;
	/**
	 * Chunk size; caculateScreenInfo rewrites it to a whole multiple of the page size, so a page
	 * never straddles two chunks.
	 */
	int GET_FROM_DB_EVERYTIME = 108; // 每次从数据库读取的图片数量
	int totalPages = 0;
	int selectedPosition = 0;

	int gridColumnsNums = 2;
	int gridRowNums = 3;

	final int statusBarHeightDP = 25;

	static final int ACTIVITY_REQUEST_SEARCH = 0;
	static final int ACTIVITY_REQUEST_FAVORITE = 1;
	static final int ACTIVITY_REQUEST_IMAGEDETAIL = 2;
	static final int AD_WIDTH = 320;
	static final int AD_HEIGHT = 50;
	// UI
	LinearLayout mmAdLayout;
	LinearLayout adLayout;
	LinearLayout imAdLayout;
	AdView admobAdView;
	InterstitialAd admobFullAd;
	FrameLayout adSpaceLayout;
	GridView gridImages;
	ImageView btnNext;
	ImageView btnPrev;
	ImageView btnSearch;

	MyGridAdapter gridAdapter;
	ViewGroup.LayoutParams layoutParams;
	ProgressDialog searchLoadingProgressDialog;

	// Data
	MyDB mDB;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	int currentFragment = 1; // 当前Fragment;
	// 消息句柄

	MyHandler mHandler = new MyHandler();
	AdmobHandler mAdmobHandler = new AdmobHandler();
	MyDatas md = new MyDatas();
	/**
	 * Set by MyAdmobAdListener and read by setAdLayoutVisibility to decide whether the banner may
	 * be shown again.
	 */
	boolean adRequestSuccess = false; // 广告请求是否成功的标记
	boolean adMMRequestSuccess = false;
	boolean adIMRequestSuccess = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_base, container, false);
		gridImages = (GridView) layoutView.findViewById(R.id.grid_images);
		// Provisional column count; onActivityCreated replaces it with the computed
		// gridColumnsNums.
		gridImages.setNumColumns(3);
		btnNext = (ImageView) layoutView.findViewById(R.id.btn_next);
		btnPrev = (ImageView) layoutView.findViewById(R.id.btn_prev);
		btnSearch = (ImageView) layoutView.findViewById(R.id.btn_search);
		btnNext.setOnClickListener(mOnClickListener);
		btnPrev.setOnClickListener(mOnClickListener);
		btnSearch.setOnClickListener(mOnClickListener);

		adLayout = (LinearLayout) layoutView
				.findViewById(R.id.ad_content_layout);
		// Kept hidden until the banner listener reports a loaded ad.
		adLayout.setVisibility(View.GONE);
		adSpaceLayout = (FrameLayout) layoutView.findViewById(R.id.ad_space_bar);
		if (MyDatas.isShowAD4Check) {
			adSpaceLayout.setVisibility(View.VISIBLE);
		} else {
			adSpaceLayout.setVisibility(View.GONE);
		}
		setHasOptionsMenu(true);
		return layoutView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		caculateScreenInfo();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initImageLoader();
		gridAdapter = new MyGridAdapter();
		gridImages.setAdapter(gridAdapter);
		// The adapter must exist before updateViews, which calls notifyDataSetChanged on it, and
		// initData must fill the slice first so the first draw has rows.
		gridImages.setNumColumns(gridColumnsNums);
		gridImages.setOnItemClickListener(onItemClickListener);
		initData();
		updateViews();
		
			initAdmobAd(getActivity(), admobAdView, adLayout, adSpaceLayout);
		
	}

	/**
	 * Derives the grid shape from the screen in dp, reserving 175 dp of height for other content.
	 * Example at 1080x1920 px, density 3, with 3 columns: contentWidth 360, contentHeight 465,
	 * thumbImageWidth 360/3+8 = 128, thumbImageHeight 96, rows (int)(465/96f) = 4. Columns and
	 * rows are kept at least 2 and 3.
	 */
	private void caculateScreenInfo() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		float scale = mDisplayMetrics.density;
		MyDatas.screenWidth = mDisplayMetrics.widthPixels;
		MyDatas.screenHeight = mDisplayMetrics.heightPixels;
		int contentHeight = (int) (MyDatas.screenHeight / scale) - 175;
		int contentWidth = (int) (MyDatas.screenWidth / scale);
		gridColumnsNums = (int) (contentWidth / MyDatas.max_ThumbImageWidth + 0.5f);
		if (gridColumnsNums < 2) {
			gridColumnsNums = 2;
		}
		MyDatas.thumbImageWidth = contentWidth / gridColumnsNums + 8;
		MyDatas.thumbImageHeight = MyDatas.thumbImageWidth * 3 / 4;
		gridRowNums =  (int) (contentHeight / (float) MyDatas.thumbImageHeight);
		if (gridRowNums < 3) {
			gridRowNums = 3;
		}
		// Must be computed before imagesNumsEveryPage is overwritten: 108/6 = 18 pages per chunk,
		// so with 12 per page the chunk becomes 216.
		int loadEveryPages = GET_FROM_DB_EVERYTIME / imagesNumsEveryPage;
		imagesNumsEveryPage = gridColumnsNums * gridRowNums;
		GET_FROM_DB_EVERYTIME = (imagesNumsEveryPage) * loadEveryPages;
	}

	/**
	 * The loader is a process-wide singleton; it is configured only by the first fragment that
	 * finds it uninitialised.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.image_failed)
					.showImageOnLoading(R.drawable.image_loading)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(
					getActivity()).defaultDisplayImageOptions(imageOptions).build();
			imageLoader.init(imageConfig);
		}
	}

	/**
	 * Resets to the first page, then counts pages, loads that page's chunk and computes its slice,
	 * in that order because each step reads the previous one's fields.
	 */
	protected void initData() {
		pageIndex = 0;
		getTotalPages();
		getImagesFromDB();
		getDisplayImagesBeginAndEnd();
	}

	/**
	 * Ceiling division: 13 records at 6 per page give 3 pages, and 0 records give 0 pages, which
	 * hides both arrows.
	 */
	protected void getTotalPages() {
		mDB = new MyDB(getActivity());
		int count = mDB.getCountsByCategory(category);
		if (count % imagesNumsEveryPage == 0) {
			totalPages = count / imagesNumsEveryPage;
		} else {
			totalPages = count / imagesNumsEveryPage + 1;
		}
		mDB.close();
	}

	protected void getImagesFromDB() {
		mDB = new MyDB(getActivity());
		// Rounds the page's first record down to its chunk start: page 20 at 6 per page is record
		// 120, so with chunks of 108 the offset is 108.
		imageDBIndex = pageIndex * imagesNumsEveryPage / GET_FROM_DB_EVERYTIME
				* GET_FROM_DB_EVERYTIME;
		mImagesList = mDB.getWPSsByCategory(category, orderBy, imageDBIndex,
				GET_FROM_DB_EVERYTIME);
		K.v("SIZE:" + mImagesList.size());
		mDB.close();
	}

	private void getDisplayImagesBeginAndEnd() {
		if (mImagesList != null) {
			// Position of the page inside the cached chunk: 120 % 108 = 12, so the slice is 12 to
			// 18, cut down to the list size on a short last chunk.
			imageBeginIndex = pageIndex * imagesNumsEveryPage
					% GET_FROM_DB_EVERYTIME;
			int size = mImagesList.size();
			imageEndIndex = imageBeginIndex + imagesNumsEveryPage;
			if (imageEndIndex >= size) {
				imageEndIndex = size;
			}
		}
	}

	protected void updateViews() {
		// Next is shown only while a later page exists, prev only after the first page.
		if (pageIndex + 1 < totalPages) {
			btnNext.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
		}
		if (pageIndex > 0) {
			btnPrev.setVisibility(View.VISIBLE);
		} else {
			btnPrev.setVisibility(View.GONE);
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the in-memory flag ("1" or empty) and the stored flag in step, so the grid shows the
	 * change without a reload.
	 */
	protected void setFavorite(MyWPS wps, boolean isTrue) {
		mDB = new MyDB(getActivity());
		if (isTrue) {
			wps.fav = "1";
		} else {
			wps.fav = "";
		}
		mDB.setWPSFav(wps, isTrue);
		mDB.close();
	}

	/**
	 * Hands the match count and keywords to the results activity; its OK result triggers a chunk
	 * reload.
	 */
	protected void doSearch(int aResultCount, String aKeywords) {
		Intent intent = new Intent(getActivity(), Activity_SearchResult.class);
		intent.putExtra(getString(R.string.searchResultCount), aResultCount);
		intent.putExtra(getString(R.string.keywords), aKeywords);
		startActivityForResult(intent,  ACTIVITY_REQUEST_SEARCH);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_clear_cache:
			if (imageLoader != null) {
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
			}
			break;
		case R.id.menu_my_favorite:
			// The favourites screen opens only when at least one favourite exists; otherwise a
			// toast is shown.
			mDB = new MyDB(getActivity());
			int favoritesCount = mDB.getCountsByFavorites();
			mDB.close();
			if (favoritesCount > 0) {
				Intent intent = new Intent(getActivity(), Activity_Favorites.class);
				intent.putExtra(getString(R.string.favorite_count),
						favoritesCount);
				startActivityForResult(intent,
						ACTIVITY_REQUEST_FAVORITE);
			} else {
				// 没有找到收藏
				Toast.makeText(getActivity(),
						getString(R.string.toast_search_nofind),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_REQUEST_FAVORITE && resultCode == Activity.RESULT_OK) {
			// 从收藏页返回，刷新视图
			mDB = new MyDB(getActivity());
			mImagesList = mDB.getWPSsByCategory(category, orderBy,
					imageDBIndex, GET_FROM_DB_EVERYTIME);
			mDB.close();
			gridAdapter.notifyDataSetChanged();
		}
		if (requestCode == ACTIVITY_REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
			// 从搜索结果页返回，刷新视图
			mDB = new MyDB(getActivity());
			mImagesList = mDB.getWPSsByCategory(category, orderBy,
					imageDBIndex, GET_FROM_DB_EVERYTIME);
			mDB.close();
			gridAdapter.notifyDataSetChanged();
		}
		if (requestCode == ACTIVITY_REQUEST_IMAGEDETAIL && resultCode == Activity.RESULT_OK) {
			// 从图片详情页返回，更新所选图片的收藏状态
			MyWPS wps = mImagesList.get(imageBeginIndex
					+ selectedPosition);
			if (wps != null) {
				boolean isFav = data.getBooleanExtra(
						getString(R.string.favorite_title), false);
				if (isFav) {
					wps.fav = "1";
				} else {
					wps.fav = "";
				}
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Recounts pages and re-reads the current chunk at the existing offset, so the user stays on
	 * the same page; the ad spacer is re-evaluated only when MyDatas.needUpdateADViews is set.
	 */
	public void updateAllViews() {
		getTotalPages();
		mDB = new MyDB(getActivity());
		mImagesList = mDB.getWPSsByCategory(category, orderBy, imageDBIndex,
				GET_FROM_DB_EVERYTIME);
		mDB.close();
		getDisplayImagesBeginAndEnd();
		updateViews();
		if (MyDatas.needUpdateADViews) {
			if (MyDatas.isShowAD4Check) {
				adSpaceLayout.setVisibility(View.VISIBLE);
			} else {
				adSpaceLayout.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Converts dp to pixels with the display density, truncating the fraction.
	 */
	public static int dip(Context context, int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * Builds a smart banner whose listener shows or hides aAdLayout by load outcome; the view is
	 * attached before the request so a loaded ad can show at once.
	 */
	public void initAdmobAd(Activity context, AdView adView, LinearLayout aAdLayout, FrameLayout aAdSpaceLayout) {
		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(new MyAdmobAdListener(aAdLayout, aAdSpaceLayout));
		if (aAdLayout != null) {
			aAdLayout.addView(adView);
		}
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	/**
	 * Starts the interstitial cycle: MyAdmobFullListener reacts to each load and hands the same
	 * request to AdmobHandler to load again later.
	 */
	public void initAdmobFullAd(Activity activity, InterstitialAd itAd) {
		itAd = new InterstitialAd(activity);
		itAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequestFull = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		itAd.setAdListener(new MyAdmobFullListener(itAd, adRequestFull));
		itAd.loadAd(adRequestFull);
	}

	private int toPixelUnits(Activity aActivity, int dipUnit) {
		float density = aActivity.getResources().getDisplayMetrics().density;
		return Math.round(dipUnit * density);
	}

	/**
	 * Shows the banner container on a load and hides it on a failure; the spacer follows
	 * MyDatas.isShowAD4Check in both cases.
	 */
	public class MyAdmobAdListener extends AdListener {
		LinearLayout adLayout;
		FrameLayout adSpaceLayout;

		public MyAdmobAdListener(LinearLayout aAdLayout, FrameLayout aAdSpaceLayout) {
			adLayout = aAdLayout;
			adSpaceLayout = aAdSpaceLayout;
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			adRequestSuccess = true;
			if (adLayout != null) {
				adLayout.setVisibility(View.VISIBLE);
			}
			if (adSpaceLayout != null) {
				if (MyDatas.isShowAD4Check) {
					adSpaceLayout.setVisibility(View.VISIBLE);
				} else {
					adSpaceLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			adRequestSuccess = false;
			if (adLayout != null) {
				adLayout.setVisibility(View.GONE);
			}
			if (adSpaceLayout != null) {
				if (MyDatas.isShowAD4Check) {
					adSpaceLayout.setVisibility(View.VISIBLE);
				} else {
					adSpaceLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Keeps the interstitial looping: on a load it shows the ad and schedules the next load after
	 * 180000 ms, and on a failure it retries after 30000 ms, both through
	 * AdmobHandler.showAdmobFullAD.
	 */
	public class MyAdmobFullListener extends AdListener {
		InterstitialAd itAd;
		AdRequest adRequestFull;

		public MyAdmobFullListener(InterstitialAd aItAd, AdRequest aAdRequest) {
			itAd = aItAd;
			adRequestFull = aAdRequest;
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			K.v("**** FULL AD SUCCESS*****");
			if (itAd != null && itAd.isLoaded()) {
				itAd.show();
				MyDatas.full_ad_refresh_time = 180000; //3分钟后
				mAdmobHandler.showAdmobFullAD(itAd, adRequestFull);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			K.v("**** FULL AD FAILED*****");
			MyDatas.full_ad_refresh_time = 30000; //半分钟后
			mAdmobHandler.showAdmobFullAD(itAd, adRequestFull);
		}
	}

	// Handler
	class MyHandler extends Handler {

		static final int MSG_SHOW_FULLAD = 0;

		static final int MSG_SHOW_VIDEOAD = 1;

		static final int MSG_SHOWAD = 2;

		public void showFullADDelayed(int delay) {
			sendEmptyMessageDelayed(MSG_SHOW_FULLAD, delay);
		}

		public void showVideoADDelayed(int delay) {
			sendEmptyMessageDelayed(MSG_SHOW_VIDEOAD, delay);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOWAD:
				if (adLayout != null) {
					setAdLayoutVisibility();
				}
				break;
			default:
				break;
			}
		}

		void msg_showAd() {
			// Random delay of 500 to 3499 ms, since Math.random() * 3000 truncates to 0 to 2999.
			int nexttime = (int) (Math.random() * 3000.0) + 500;
			sendEmptyMessageDelayed(MSG_SHOWAD, nexttime);
		}
	}

	/**
	 * Brings the banner back only if the last request succeeded.
	 */
	public void setAdLayoutVisibility() {
		if (adRequestSuccess) {
			adLayout.setVisibility(View.VISIBLE);
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	// Handler
	class AdmobHandler extends Handler {

		static final int SHOW_ADMOB_FULLAD = 2;

		static final int INIT_ADMOB_FULLAD = 3;

		AdRequest adRequestFull;

		InterstitialAd itAd;

		Activity context;

		/**
		 * Stores the ad and request for SHOW_ADMOB_FULLAD, which reloads the ad after the delay
		 * set last in MyDatas.full_ad_refresh_time.
		 */
		public void showAdmobFullAD(InterstitialAd aItAd, AdRequest aAdRequest) {
			adRequestFull = aAdRequest;
			itAd = aItAd;
			sendEmptyMessageDelayed(SHOW_ADMOB_FULLAD,
					MyDatas.full_ad_refresh_time);
		}

		/**
		 * Schedules the first interstitial only on a real device and only once more than 5 hours
		 * have passed since a fixed reference time in GMT+8. SIM countries outside the listed ones
		 * wait 30000 ms; those listed or an empty code wait 120000 ms. Any failure, such as a
		 * parse error, is printed and no ad is scheduled.
		 */
		public void initAdmobFullAD(Activity aContext, InterstitialAd aItAd) {
			context = aContext;
			itAd = aItAd;
			boolean isEmulator = MyDatas.isEmulator(aContext);
			try {
				if (!isEmulator) {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Activity.TELEPHONY_SERVICE);
					String countryName = tm.getSimCountryIso().toUpperCase()
							.trim();
					SimpleDateFormat dataFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					dataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					// Formatting and re-parsing the current time drops its milliseconds, so both
					// times compare at the same precision.
					String currentDateStr = dataFormat.format(new Date());
					Date renewDate = dataFormat.parse("2015-11-22 16:00:00");
					Date currentDate = dataFormat.parse(currentDateStr);
					Long currentTime = currentDate.getTime();
					Long renewTime = renewDate.getTime();
					Long spaceRenewTime = currentTime - renewTime;
					float spaceRenewHour = (spaceRenewTime / 3600000f);
					K.v("****RENEW" + spaceRenewHour);
					if (spaceRenewHour > 5) {
						K.v("****SHOW FULL AD");
						if (countryName != null && !countryName.equals("US")
								&& !countryName.equals("SG")
								&& !countryName.equals("CN")
								&& !countryName.equals("")) {
							MyDatas.full_ad_refresh_time = 30000;
						} else {
							MyDatas.full_ad_refresh_time = 120000;
						}
						sendEmptyMessageDelayed(INIT_ADMOB_FULLAD,
								MyDatas.full_ad_refresh_time);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_ADMOB_FULLAD:
				// Creates a fresh InterstitialAd and starts the load-show-reload loop.
				initAdmobFullAd(context, itAd);
				break;
			case SHOW_ADMOB_FULLAD:
				if (itAd != null && adRequestFull != null) {
					itAd.loadAd(adRequestFull);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// MyDatas.fullADHasShowed is read through the class, so only the first fragment to start
		// after it is cleared begins the interstitial schedule.
		if (!MyDatas.fullADHasShowed) {
			MyDatas.fullADHasShowed = true;
			mAdmobHandler.initAdmobFullAD(getActivity(), admobFullAd);
		}
	}

	/**
	 * Ends the interstitial cycle with the screen, so no pending load outlives it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdmobHandler.removeCallbacksAndMessages(null);
	}

	// 选中一副图片图片
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Remembered so onActivityResult can update this record when the detail screen
			// returns.
			selectedPosition = position;
			Intent intent = new Intent(getActivity(), Activity_ImageDetail.class);
			MyWPS wps = (MyWPS) parent.getItemAtPosition(position);
			intent.putExtra(getString(R.string.fileName), wps.fileName);
			intent.putExtra(getString(R.string.fileTitle), wps.title);
			intent.putExtra(getString(R.string.favorite_title), wps.fav);
			startActivityForResult(intent, ACTIVITY_REQUEST_IMAGEDETAIL);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				if (!onclicking) {
					onclicking = true;
					// The old page is kept because leaving a chunk's first page backwards is what
					// moves into the previous chunk: at 6 per page and 108 per chunk, going from
					// page 18 to 17 reloads at offset 0.
					int currentPage = pageIndex;
					pageIndex--;
					// With the ad check off, the banner is hidden on every page turn and restored
					// after a random delay by MSG_SHOWAD.
					if (!MyDatas.isShowAD4Check) {
						adLayout.setVisibility(View.GONE);
						adSpaceLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}
					if (imagesNumsEveryPage * currentPage
							% GET_FROM_DB_EVERYTIME == 0) {
						getImagesFromDB();
					}
					getDisplayImagesBeginAndEnd();
					updateViews();
					onclicking = false;
				}
				break;
			case R.id.btn_next:
				if (!onclicking) {
					onclicking = true;
					pageIndex++;
					if (!MyDatas.isShowAD4Check) {
						adLayout.setVisibility(View.GONE);
						adSpaceLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}
					// Reloads when the new page starts a chunk: page 18 at 6 per page is record
					// 108, and 108 % 108 is 0.
					if ((pageIndex * imagesNumsEveryPage)
							% GET_FROM_DB_EVERYTIME == 0) {
						getImagesFromDB();
					}
					getDisplayImagesBeginAndEnd();
					updateViews();
					onclicking = false;
				}
				break;
			case R.id.btn_search:
				final EditText et = new EditText(getActivity());
				InputFilter[] filters = { new InputFilter.LengthFilter(36) };
				et.setFilters(filters);
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.dialog_input_title))
						.setView(et)
						.setPositiveButton(getString(R.string.dialog_ok_button),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String keywords = et.getText()
												.toString()
												.replaceAll("\\s{2,}", " ");
										if (keywords != null
												&& keywords.length() > 0
												&& keywords.split(" ").length > 0) {
											new SearchAsync().execute(keywords);
										}
									}
								})
						.setNegativeButton(getString(R.string.dialog_cancel_button),
								null).setCancelable(true).show();
				break;
			}
		}
	};

	/**
	 * Counts matches off the UI thread behind a progress dialog, then opens the results screen or
	 * shows a no-result toast.
	 */
	class SearchAsync extends AsyncTask<String, Integer, Integer> {

		String keywords = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchLoadingProgressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.dialog_loading_title),
					getString(R.string.dialog_loading_message));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (searchLoadingProgressDialog != null
					&& searchLoadingProgressDialog.isShowing()) {
				searchLoadingProgressDialog.dismiss();
			}
			if (result > 0) {
				doSearch(result, keywords);
			} else {
				// 没有找到搜索结果
				Toast.makeText(getActivity(),
						getString(R.string.toast_search_nofind),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stored here for onPostExecute, which runs after this method returns.
			keywords = params[0];
			mDB = new MyDB(getActivity());
			int resultCount = mDB.getCountsBySearch(keywords);
			mDB.close();
			// Negative counts are turned into 0, so the caller only checks for a positive value.
			return resultCount > 0 ? resultCount : 0;
		}
	}

	class MyImageLodingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
	}

	class MyGridAdapter extends BaseAdapter {
		private MyImageLodingListener myImageLoadingListener = new MyImageLodingListener();

		@Override
		public int getCount() {
			// The grid shows exactly the current slice, at most one page.
			return imageEndIndex - imageBeginIndex;
		}

		@Override
		public Object getItem(int position) {
			// Returns null outside the slice so callers get no record from another page.
			if (position >= 0
					&& (imageBeginIndex + position) < imageEndIndex) {
				return mImagesList.get(imageBeginIndex + position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and sizes a cell only when no recycled view is given; recycled cells reuse
			// the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_grid, null);
				holder = new ViewHolder();
				holder.displayImage = (ImageView) convertView
						.findViewById(R.id.image_grid);
				holder.btnFav = (ImageView) convertView.findViewById(R.id.btn_fav);
				holder.btnFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the position the cell shows now, which changes when the
						// grid recycles the cell.
						MyWPS wps = (MyWPS) getItem((Integer) v.getTag());
						// The button's selected state is the favourite flag: a click flips it and
						// writes the new state through setFavorite.
						if (v.isSelected()) {
							v.setSelected(false);
							setFavorite(wps, false);
						} else {
							v.setSelected(true);
							setFavorite(wps, true);
						}
					}
				});
				layoutParams = holder.displayImage.getLayoutParams();
				// Thumbnail sizes are held in dp and converted to pixels here.
				layoutParams.width = dip(getActivity(),
						MyDatas.thumbImageWidth);
				layoutParams.height = dip(getActivity(),
						MyDatas.thumbImageHeight);
				holder.displayImage.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.btnFav.setTag(position);
			if ((imageBeginIndex + position) < imageEndIndex) {
				final MyWPS wps = mImagesList
						.get(imageBeginIndex + position);
				if (wps != null) {
					if (md != null) {
						md.displayThumbImage(getActivity(), MyDatas.wpsServer,
								wps.fileName, imageLoader,
								holder.displayImage);
					}
					// Any non-empty fav string counts as a favourite, matching the "1" or empty
					// values set elsewhere.
					if (wps.fav != null && wps.fav.length() > 0) {
						holder.btnFav.setSelected(true);
					} else {
						holder.btnFav.setSelected(false);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView displayImage;
			ImageView btnFav;
		}
	}
}
