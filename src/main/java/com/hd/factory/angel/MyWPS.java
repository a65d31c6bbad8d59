package com.hd.factory.angel;

/**
 * One wallpaper record, a row of the wps table as MyDB reads it.
 */
public class MyWPS {

	public String fileName = "";
	public String title = "";
	public String downloads = "";
	public String ratings = "";
	public String category = "";
	/**
	 * "1" for a favourite, empty otherwise.
	 */
	public String fav = "";
	public String check = "";
}
