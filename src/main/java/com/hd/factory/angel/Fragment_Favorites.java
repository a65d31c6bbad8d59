/*
 * Shows the user's favorite images as a paged gallery on top of Fragment_Gallery_Base. The total
 * count comes from the launching Intent and is shown in the title through the host's MyActivity
 * callback. Pages are filled from MyDB in chunks of favorite rows. After each favorite toggle, the
 * count is read again from the database, the data and views are rebuilt, and the activity result
 * is set to RESULT_OK. favoritesCount is assigned before super.onActivityCreated, so any base
 * setup that reads it sees the Intent value.
 */
package com.hd.factory.angel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_Favorites extends Fragment_Gallery_Base {
	/**
	 * Host activity, cast in onAttach; a host that does not implement MyActivity fails there with
	 * ClassCastException.
	 */
	MyActivity mActivity;	
	
	/**
	 * Set to true after any favorite toggle; it is never read in this class.
	 */
	boolean favoriteChange = false;
	int favoritesCount = 0;
	
	public interface MyActivity {
		public void changeTitle(String str);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MyActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Intent mIntent = getActivity().getIntent();
		// Defaults to 0 when the extra is absent, which gives zero total pages.
		favoritesCount = mIntent.getIntExtra(getString(R.string.favorite_count), 0);
		if (mActivity != null) {
			mActivity.changeTitle(favoritesCount + "  " + getString(R.string.favorite_title));
		}
		
		super.onActivityCreated(savedInstanceState);
	}

	
	
	@Override
	protected void getImagesFromDB() {
		mDB = new MyDB(getActivity());
		// The page's first row rounded down to its chunk start, as in the base class: page 20
		// at 6 per page is row 120, so with chunks of 108 the offset is 108.
		imageDBIndex = pageIndex * imagesNumsEveryPage / GET_FROM_DB_EVERYTIME
				* GET_FROM_DB_EVERYTIME;
		mImagesList = mDB.getFavoritesWPSs(orderBy, imageDBIndex, GET_FROM_DB_EVERYTIME);
		mDB.close();
	}

	@Override
	protected void getTotalPages() {
		// Ceiling division: 13 favorites at 6 per page gives 2 remainder 1, so 3 pages, while 12
		// gives exactly 2.
		if (favoritesCount%imagesNumsEveryPage == 0) {
			totalPages = favoritesCount / imagesNumsEveryPage;
		} else {
			totalPages = favoritesCount / imagesNumsEveryPage + 1;
		}
	}
	
	@Override
	protected void updateViews() {
		super.updateViews();
	}

	@Override
	protected void doSearch(int aResultCount, String aKeywords) {
		// Only the count is used; aKeywords is ignored because the favorites query takes no
		// keywords.
		favoritesCount = aResultCount;
		initData();
		updateViews();

		if (mActivity != null) {
			mActivity.changeTitle(favoritesCount + "  " + getString(R.string.favorite_title));
		}
	}
	
	@Override
	protected void setFavorite(MyWPS wps, boolean isTrue) {
		super.setFavorite(wps, isTrue);
		
		mDB = new MyDB(getActivity());		
		// The count is read again because unfavoriting an item removes it from this list; initData
		// and updateViews then rebuild the pages from the new total.
		favoritesCount = mDB.getCountsByFavorites();		
		mDB.close();
		
		initData();
		updateViews();
		
		if (mActivity != null) {
			mActivity.changeTitle(favoritesCount + "  " + getString(R.string.favorite_title));
		}
		
		favoriteChange = true;
		// Reports RESULT_OK so the launching activity can tell that favorites changed.
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	

}
