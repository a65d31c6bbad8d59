/*
 * Wraps one SQLite table, wps, holding image entries with title, category, counters, a favorite
 * flag and an icheck value. Each method checks that the database is open and returns an empty
 * list, null or zero if it is not. Queries page with LIMIT offset,count. When
 * MyDatas.checkBy_bigdone_pre is set, the count and list queries add an icheck filter chosen by
 * MyDatas.myDoneFolder. Callers open a MyDB, run queries and then call close.
 */
package com.hd.factory.angel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MyDB {
	public static final String DB_NAME = "wp.mp3";
	/**
	 * Raising this runs onUpgrade, which drops the table and all of its rows.
	 */
	public static final int DB_VERSION = 1;


	public static final String TABLE_NAME = "wps";
	public static final String TABLE_ID = "_id";
	public static final String TABLE_FILENAME = "filename";
	public static final String TABLE_TITLE = "title";
	public static final String TABLE_DOWNLOADS = "downloads";
	public static final String TABLE_RATINGS = "ratings";
	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_CHECK = "icheck";

	/**
	 * These positions must match the column order in onCreate, because rows are read from SELECT *
	 * by index.
	 */
	public static final int TABLE_ID_INDEX = 0;
	public static final int TABLE_FILENAME_INDEX = 1;
	public static final int TABLE_TITLE_INDEX = 2;
	public static final int TABLE_DOWNLOADS_INDEX = 3;
	public static final int TABLE_RATINGS_INDEX = 4;
	public static final int TABLE_CATEGORY_INDEX = 5;
	public static final int TABLE_FAVORITE_INDEX = 6;
	public static final int TABLE_CHECK_INDEX = 7;


	Context mContext;
	SQLiteDatabase mDB;
	MySQLiteHelper mSQLiteHelper;
	
	
	/**
	 * With a null context every field stays null, so each query's open check returns its empty
	 * value; getWritableDatabase runs onCreate the first time the file is created.
	 */
	public MyDB(Context context) {
		if (null != context) {
			mContext = context;
			mSQLiteHelper = new MySQLiteHelper(context);	
			mDB = mSQLiteHelper.getWritableDatabase();
		}
	}

	/**
	 * The database handle is closed before its helper; calling this twice only closes handles that
	 * are already closed.
	 */
	public void close() {
		if (null != mDB) {
			mDB.close();
		}
		if (null != mSQLiteHelper) {
			mSQLiteHelper.close();
		}
	}

	public boolean hasAnyDatas() {
		int counts = getCounts();
		if (counts > 0) { return true; }
		return false;
	}
	
	/**
	 * COUNT(*) yields one row, so the loop keeps that single value.
	 */
	public int getCounts() {
		if (null == mDB || !mDB.isOpen()) {return 0;}
		String sql = "SELECT COUNT(*) FROM wps ;";
		int count = 0;
		Cursor cursor = mDB.rawQuery(sql, new String[]{});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * Returns up to nums rows, skipping the first index rows, sorted by orderBy descending; for
	 * example, index 108 with nums 108 returns rows 109 through 216. Returns null rather than an
	 * empty list when the database is closed.
	 */
	public ArrayList<MyWPS> getWPSsByCategory(String category, String orderBy, int index, int nums) {
		if (null == mDB || !mDB.isOpen()) {return null;}
		String sql = "SELECT * FROM wps WHERE category = ? ORDER BY " + orderBy + " DESC LIMIT " + index + "," + nums + ";";

		// restrict to checked entries depending on the active done folder
		if (MyDatas.checkBy_bigdone_pre) {
			if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
				sql = "SELECT * FROM wps WHERE category = ? AND " + TABLE_CHECK + " = 1 ORDER BY " + orderBy + " DESC LIMIT " + index + "," + nums + ";";
			} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
				sql = "SELECT * FROM wps WHERE category = ? AND length(" + TABLE_CHECK + ") > 0" + " ORDER BY " + orderBy + " DESC LIMIT " + index + "," + nums + ";";
			}
		}
		
		K.v("SQL:" + sql);
		// String.valueOf turns a null category into the text "null" before binding.
		Cursor cursor = mDB.rawQuery(sql, new String[]{String.valueOf(category)});
		if (null != cursor) {
			ArrayList<MyWPS> wpss = new ArrayList<MyWPS>();
			while (cursor.moveToNext()) {
				MyWPS wps = new MyWPS();
				// Column 0, _id, is not copied into MyWPS.
				wps.fileName = cursor.getString(TABLE_FILENAME_INDEX);
				wps.title = cursor.getString(TABLE_TITLE_INDEX);
				wps.downloads = cursor.getString(TABLE_DOWNLOADS_INDEX);
				wps.ratings = cursor.getString(TABLE_RATINGS_INDEX);
				wps.category = cursor.getString(TABLE_CATEGORY_INDEX);
				wps.fav = cursor.getString(TABLE_FAVORITE_INDEX);
				wps.check = cursor.getString(TABLE_CHECK_INDEX);
				wpss.add(wps);
			}
			cursor.close();
			return wpss;
		}
		
		return null;
	}

	/**
	 * A favorite is stored as "1" and cleared as an empty string, so the length(favorite) > 0
	 * tests elsewhere treat only "1" as a favorite; every row with this filename is updated.
	 */
	public void setWPSFav(MyWPS wps, boolean fav) {
		if (null == mDB || !mDB.isOpen()) {return;}

		if (fav) {
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FAVORITE, "1");
			mDB.update("wps", cv, "filename = ?", new String[]{wps.fileName});				
		} else {
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FAVORITE, "");
			mDB.update("wps", cv, "filename = ?", new String[] {wps.fileName});				
		}
	}
	
	/**
	 * Same update as the MyWPS overload, keyed by a bare file name.
	 */
	public void setWPSFav(String fileName, boolean fav) {
		if (null == mDB || !mDB.isOpen()) {return;}

		if (fav) {
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FAVORITE, "1");
			mDB.update("wps", cv, "filename = ?", new String[]{fileName});				
		} else {
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FAVORITE, "");
			mDB.update("wps", cv, "filename = ?", new String[] {fileName});				
		}
	}
	
	
	
	
	/**
	 * Splits on single spaces and skips keys shorter than two characters, including the empty ones
	 * left by double spaces. Each key runs its own query with its own LIMIT, and the results are
	 * appended, so a row matching two keys appears twice and the list can hold up to nums rows per
	 * key.
	 */
	public ArrayList<MyWPS> getSearchWPSs(String keywords, String orderBy, int index, int nums) {
		ArrayList<MyWPS> wpss = new ArrayList<MyWPS>();		
		
		if (null == mDB || !mDB.isOpen()) {return wpss;}
		
		//split keywords
		String[] keysets = keywords.split(" ");

		for (int i = 0; i < keysets.length; i++) {
			String key = keysets[i];
			if (key.length() > 1) {
				
				// Sorts ascending by orderBy, unlike the category query, and GROUP BY keeps one
				// row per filename for each key.
				String sql = "SELECT * FROM wps WHERE title LIKE ? GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";";
				if (MyDatas.checkBy_bigdone_pre) {
					if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
						sql = "SELECT * FROM wps WHERE title LIKE ? AND " + TABLE_CHECK + " = 1 GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";";
					} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
						sql = "SELECT * FROM wps WHERE title LIKE ? AND length(" + TABLE_CHECK + ") > 0 GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";";
					}
				}

				// The key is bound with % on both sides, so it matches anywhere in the title.
				Cursor cursor = mDB.rawQuery(sql, new String[]{"%" + key + "%"});
				if (null != cursor) {
					while (cursor.moveToNext()) {
						MyWPS wps = new MyWPS();
						wps.fileName = cursor.getString(TABLE_FILENAME_INDEX);
						wps.title = cursor.getString(TABLE_TITLE_INDEX);
						wps.downloads = cursor.getString(TABLE_DOWNLOADS_INDEX);
						wps.ratings = cursor.getString(TABLE_RATINGS_INDEX);
						wps.category = cursor.getString(TABLE_CATEGORY_INDEX);
						wps.fav = cursor.getString(TABLE_FAVORITE_INDEX);
						wps.check = cursor.getString(TABLE_CHECK_INDEX);
						wpss.add(wps);
					}
					cursor.close();
				}
			}
		}
		
		return wpss;
	}
	
	
	/**
	 * Returns an empty list, not null, when the database is closed, so callers can use the result
	 * directly.
	 */
	public ArrayList<MyWPS> getFavoritesWPSs(String orderBy, int index, int nums) {
		ArrayList<MyWPS> wpss = new ArrayList<MyWPS>();		
		if (null == mDB || !mDB.isOpen()) {return wpss;}
		
		// GROUP BY filename keeps duplicate filenames from appearing twice, which matches
		// COUNT(distinct filename) in getCountsByFavorites.
		String sql = 
			"SELECT * FROM wps WHERE length(favorite) > 0 GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";"; 
		
		if (MyDatas.checkBy_bigdone_pre) {
			if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
				sql = "SELECT * FROM wps WHERE length(favorite) > 0 AND " + TABLE_CHECK + " = 1 GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";";
			} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
				sql = "SELECT * FROM wps WHERE length(favorite) > 0 AND length(" + TABLE_CHECK + ") > 0 GROUP BY filename ORDER BY " + orderBy + " LIMIT " + index + "," + nums + ";";
			}
		}

		Cursor cursor = mDB.rawQuery(sql, new String[]{});
		if (null != cursor) {
			while (cursor.moveToNext()) {
				MyWPS wps = new MyWPS();
				wps.fileName = cursor.getString(TABLE_FILENAME_INDEX);
				wps.title = cursor.getString(TABLE_TITLE_INDEX);
				wps.downloads = cursor.getString(TABLE_DOWNLOADS_INDEX);
				wps.ratings = cursor.getString(TABLE_RATINGS_INDEX);
				wps.category = cursor.getString(TABLE_CATEGORY_INDEX);
				wps.fav = cursor.getString(TABLE_FAVORITE_INDEX);
				wps.check = cursor.getString(TABLE_CHECK_INDEX);
				wpss.add(wps);
			}
			cursor.close();
		}

		
		return wpss;
	}
	
	public int getCountsByFavorites() {
		if (null == mDB || !mDB.isOpen()) {return 0;}
		
		int count = 0;
		// Counts distinct filenames, so pages computed from this total line up with the grouped
		// rows of getFavoritesWPSs.
		String sql = "SELECT COUNT(distinct filename) FROM wps WHERE length(favorite) > 0;";
		
		
		if (MyDatas.checkBy_bigdone_pre) {
			if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
				sql = "SELECT COUNT(distinct filename) FROM wps WHERE length(favorite) > 0 AND " + TABLE_CHECK + " = 1;";
							} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
								sql = "SELECT COUNT(distinct filename) FROM wps WHERE length(favorite) > 0 AND length(" + TABLE_CHECK + ") > 0;";
							}
		}
		
		
		Cursor cursor = mDB.rawQuery(sql, new String[]{});
		if (null != cursor) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Adds up per-key counts, so "red car" with 5 and 3 matches gives 8, even if some titles match
	 * both keys; this matches how getSearchWPSs appends per-key results.
	 */
	public int getCountsBySearch(String keywords) {
		int resultCount = 0;
		if (null == mDB || !mDB.isOpen()) {return resultCount;}
		String[] keysets = keywords.split(" ");
		for (int i = 0; i < keysets.length; i++) {
			String key = keysets[i];
			// Keys shorter than two characters add nothing, so a query made only of such keys
			// returns 0.
			if (key.length() > 1) {
				String sql = "SELECT COUNT(distinct filename) FROM wps WHERE title LIKE ?;";
				
				if (MyDatas.checkBy_bigdone_pre) {
					if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
						sql = "SELECT COUNT(distinct filename) FROM wps WHERE title LIKE ? AND " + TABLE_CHECK + " = 1;";
					} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
						sql = "SELECT COUNT(distinct filename) FROM wps WHERE title LIKE ? AND length(" + TABLE_CHECK + ") > 0;";
					}
				}


				Cursor cursor = mDB.rawQuery(sql, new String[]{"%" + key + "%"});
				if (null != cursor) {
					while (cursor.moveToNext()) {
						resultCount += cursor.getInt(0);
					}
					cursor.close();
				}
			}
		}
					
		return resultCount;
	}
	
	/**
	 * Counts every row, not distinct filenames, which matches the ungrouped rows of
	 * getWPSsByCategory.
	 */
	public int getCountsByCategory(String category) {
		int count = 0;
		if (null == mDB || !mDB.isOpen()) {return count;}
		String sql = "SELECT COUNT(*) FROM wps WHERE category = ?;";
		
		if (MyDatas.checkBy_bigdone_pre) {
			if (MyDatas.myDoneFolder.equals("/DONE_PRE/")) {
				sql = "SELECT COUNT(*) FROM wps WHERE category = ? AND " + TABLE_CHECK + " = 1;";
							} else if (MyDatas.myDoneFolder.equals("/DONE_4US/")){
								sql = "SELECT COUNT(*) FROM wps WHERE category = ? AND length(" + TABLE_CHECK + ") > 0;";
							}
		}
		
		Cursor cursor = mDB.rawQuery(sql, new String[]{category});
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	

	/**
	 * Opens the database file named DB_NAME and creates or rebuilds the wps table.
	 */
	public class MySQLiteHelper extends SQLiteOpenHelper {

		public MySQLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order here sets the *_INDEX constants; IF NOT EXISTS keeps an existing
			// table.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + TABLE_ID + " integer primary key autoincrement, " +
					TABLE_FILENAME + " text, " +
					TABLE_TITLE + " text, " + 
					TABLE_DOWNLOADS + " text, " +
					TABLE_RATINGS + " text, " +
					TABLE_CATEGORY + " text, " +
					TABLE_FAVORITE + " text, " +
					TABLE_CHECK + " text" + 
					")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all stored rows, favorites included, before recreating the empty
			// table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	};	


}
