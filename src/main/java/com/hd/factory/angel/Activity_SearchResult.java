/*
 * Shows the search results by adding Fragment_SearchResult to the content view, and lets that
 * fragment set the title through changeTitle, its MyActivity callback.
 */
package com.hd.factory.angel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts Fragment_SearchResult; the fragment keeps the title at the match count.
 */
public class Activity_SearchResult extends FragmentActivity implements Fragment_SearchResult.MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds only on a fresh start; a recreated activity gets its fragment back from the saved
		// state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Fragment_SearchResult()).commit();
		}
	}

	public void changeTitle(String str) {
		setTitle(str);
	}
}
