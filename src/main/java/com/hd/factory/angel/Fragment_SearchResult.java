/*
 * Shows keyword search results as a paged gallery on top of Fragment_Gallery_Base. The keywords
 * and result count come from the launching Intent, and the count is shown in the title through the
 * host's MyActivity callback. Pages are fetched in chunks through MyDB.getSearchWPSs. doSearch
 * swaps in a new keyword set and count, then rebuilds the data and views. Both fields are set
 * before super.onActivityCreated runs, so base setup sees the Intent values.
 */
package com.hd.factory.angel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_SearchResult extends Fragment_Gallery_Base {
	/**
	 * Host activity, cast in onAttach; a host that does not implement MyActivity throws
	 * ClassCastException there.
	 */
	MyActivity mActivity;

	/**
	 * Set to true after a favorite toggle; it is not read in this class.
	 */
	boolean favoriteChange = false;

	String keywords = "";
	int resultCount = 0;
	
	public interface MyActivity {
		public void changeTitle(String str);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MyActivity)activity;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Intent mIntent = getActivity().getIntent();
		// getStringExtra returns null when the extra is missing, so the empty default is replaced.
		keywords = mIntent.getStringExtra(getString(R.string.keywords));
		resultCount = mIntent.getIntExtra(getString(R.string.searchResultCount), 0);
		if (mActivity != null) {
			mActivity.changeTitle(resultCount + "  " + getString(R.string.searchResult));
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
		mImagesList = mDB.getSearchWPSs(keywords, orderBy, imageDBIndex, GET_FROM_DB_EVERYTIME);
		mDB.close();
	}

	@Override
	protected void getTotalPages() {
		// Ceiling division over the result count: 7 results at 6 per page gives 2 pages.
		if (resultCount%imagesNumsEveryPage == 0) {
			totalPages = resultCount / imagesNumsEveryPage;
		} else {
			totalPages = resultCount / imagesNumsEveryPage + 1;
		}
	}
	
	@Override
	protected void updateViews() {
		super.updateViews();
	}
	
	@Override
	protected void setFavorite(MyWPS wps, boolean isTrue) {
		// The result count is not recomputed here, because a favorite flag does not change which
		// rows match the keywords.
		super.setFavorite(wps, isTrue);
		
		favoriteChange = true;
		// RESULT_OK tells the launching activity that favorites may have changed.
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void doSearch(int aResultCount, String aKeywords) {
		// Both values must be set before initData so the next fetch and page count use the new
		// search.
		resultCount = aResultCount;
		keywords = aKeywords;
		initData();
		updateViews();

		if (mActivity != null) {
			mActivity.changeTitle(resultCount + "  " + getString(R.string.searchResult));
		}

	}
}
