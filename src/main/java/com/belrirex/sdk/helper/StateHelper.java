/*
 * Holds a public flag, state_safe, that starts false; init and resetState both set it true, and
 * the other methods do nothing.
 */
package com.belrirex.sdk.helper;

public class StateHelper {
	private static final String DEBUG_NAME = "[StateHelper]";

	public static boolean state_safe = false;

	public static void init() {
		StateHelper.state_safe = true;
	}

	
	public static void resetState() {
		StateHelper.state_safe = true;
	}
	
	public static void populateTestData() {

	}
	
	public static void printState() {

	}
	
	
}
