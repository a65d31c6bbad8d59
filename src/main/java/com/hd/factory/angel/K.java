/*
 * Logging hooks whose bodies are empty, so calls have no effect.
 */
package com.hd.factory.angel;

public class K {
	public static void v(String value) {
	}
	
	public static void full_msg(String msg) {
	}
}
