/*
 * Serializable holder of four string fields describing an app, each starting as an empty string.
 */
package com.hd.factory.angel;

import java.io.Serializable;

public class MyAPP implements Serializable {

	public String appName = "";
	public String appIcon = "";
	public String pkgName = "";
	public String installed = "";
	
	public MyAPP() {
		appName = "";
		appIcon = "";
		pkgName = "";
		installed = "";
	}
}
