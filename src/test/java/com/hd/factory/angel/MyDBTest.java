/*
 * Checks MyDB's queries on four inserted rows: Angel rows a1, a2 and a3 with icheck "1", "2" and
 * empty, and one Nature row n1. It covers category paging, multi-word title search, favourite
 * marking and the done-folder filters. The list queries take an order column, an offset and a
 * limit.
 */
package com.hd.factory.angel;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyDBTest extends AppTestBase {
	MyDB db;

	@Before
	public void fill() {
		store("a1", "Blue Sky", "Angel", "", "1");
		store("a2", "Blue Sea", "Angel", "", "2");
		store("a3", "Red Rose", "Angel", "", "");
		store("n1", "Blue Lake", "Nature", "", "1");
		db = new MyDB(RuntimeEnvironment.getApplication());
	}

	static String names(ArrayList<MyWPS> list) {
		StringBuilder sb = new StringBuilder();
		for (MyWPS wps : list) {
			sb.append(wps.fileName).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void categoryIsListedNewestNameFirstInPages() {
		// Categories list in descending order of file name: a3 a2 at offset 0, then a1 at offset
		// 2.
		assertEquals("a3 a2", names(db.getWPSsByCategory("Angel", "filename", 0, 2)));
		assertEquals("a1", names(db.getWPSsByCategory("Angel", "filename", 2, 2)));
		assertEquals(3, db.getCountsByCategory("Angel"));
		// getCounts counts every row, whatever its category.
		assertEquals(4, db.getCounts());
	}

	@Test
	public void searchSkipsOneLetterWordsAndAddsPerWordResults() {
		// The one-letter x is skipped. Blue gives n1 a2 a1 in ascending title order, and Rose's a3
		// is appended after them.
		assertEquals("n1 a2 a1 a3", names(db.getSearchWPSs("Blue x Rose", "title", 0, 10)));
		assertEquals(4, db.getCountsBySearch("Blue x Rose"));
		// a title matching both words is listed and counted twice
		assertEquals("a1 n1 a2 a1", names(db.getSearchWPSs("Sky Blue", "title", 0, 10)));
		assertEquals(4, db.getCountsBySearch("Sky Blue"));
		// the limit holds for each word
		assertEquals("a1 n1", names(db.getSearchWPSs("Sky Blue", "title", 0, 1)));
	}

	@Test
	public void favouritesAreSetAndCleared() {
		// setWPSFav takes either a record or a file name; the first Angel record here is a3.
		db.setWPSFav(db.getWPSsByCategory("Angel", "filename", 0, 1).get(0), true);
		db.setWPSFav("n1", true);
		assertEquals("a3 n1", names(db.getFavoritesWPSs("filename", 0, 10)));
		assertEquals(2, db.getCountsByFavorites());
		db.setWPSFav("a3", false);
		assertEquals("n1", names(db.getFavoritesWPSs("filename", 0, 10)));
		assertEquals(1, db.getCountsByFavorites());
	}

	@Test
	public void doneFoldersFilterEveryList() {
		db.setWPSFav("a2", true);
		db.setWPSFav("a3", true);
		MyDatas.checkBy_bigdone_pre = true;
		MyDatas.myDoneFolder = "/DONE_PRE/";
		// DONE_PRE keeps only a1 (icheck 1); the favourites a2 and a3 fail it, so the favourite
		// count is 0.
		assertEquals("a1", names(db.getWPSsByCategory("Angel", "filename", 0, 10)));
		assertEquals(1, db.getCountsByCategory("Angel"));
		// Search sorts ascending by the given column, unlike the category list.
		assertEquals("a1 n1", names(db.getSearchWPSs("Blue", "filename", 0, 10)));
		assertEquals(2, db.getCountsBySearch("Blue"));
		assertEquals(0, db.getCountsByFavorites());
		MyDatas.myDoneFolder = "/DONE_4US/";
		// DONE_4US keeps any non-empty icheck, so a2 and a1 pass, and a2 is the one favourite
		// left.
		assertEquals("a2 a1", names(db.getWPSsByCategory("Angel", "filename", 0, 10)));
		assertEquals(2, db.getCountsByCategory("Angel"));
		assertEquals("a1 a2 n1", names(db.getSearchWPSs("Blue", "filename", 0, 10)));
		assertEquals("a2", names(db.getFavoritesWPSs("filename", 0, 10)));
		assertEquals(1, db.getCountsByFavorites());
		MyDatas.checkBy_bigdone_pre = false;
		// With the flag off the folder is ignored, and all three Angel rows count again.
		assertEquals(3, db.getCountsByCategory("Angel"));
	}
}
