package com.hd.factory.angel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: puts the shipped wallpaper records in place on a first start, then shows the
 * gallery of MyDatas.selectedCategory.
 */
public class Activity_Main extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyDB db = new MyDB(this);
		boolean hasDatas = db.hasAnyDatas();
		db.close();
		if (!hasDatas) {
			copyShippedDB();
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Fragment_Gallery_Base()).commit();
		}
	}

	/**
	 * The records ship as the SQLite file assets/wp.mp3, copied over the empty database.
	 */
	private void copyShippedDB() {
		try {
			InputStream in = getAssets().open(MyDB.DB_NAME);
			OutputStream out = new FileOutputStream(getDatabasePath(MyDB.DB_NAME));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
