package com.quicksdk.apiadapter.dayouximengzhu;

/**
 * Shared settings of the adapter classes: the log tag they all write under.
 */
public class ActivityAdapter {
	/**
	 * Every reader sees a change to this field, since it is shared and not final.
	 */
	public static String TAG = "dayouximengzhu";
}
