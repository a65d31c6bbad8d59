/*
 * Shows the favourites screen by adding Fragment_Favorites to the content view, and lets that
 * fragment set the title through changeTitle, the method of its MyActivity interface.
 */
package com.hd.factory.angel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts Fragment_Favorites; the fragment keeps the title at the favourite count.
 */
public class Activity_Favorites extends FragmentActivity implements Fragment_Favorites.MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds only on a fresh start; after recreation the fragment manager restores the fragment
		// itself, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Fragment_Favorites()).commit();
		}
	}

	public void changeTitle(String str) {
		setTitle(str);
	}
}
