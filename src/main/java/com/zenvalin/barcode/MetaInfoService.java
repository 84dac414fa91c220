/*
 * Stores string values by key in the private preferences file "BarcodeBook". addMeta removes the
 * key when the value is null or blank, so "  " deletes it, and commits synchronously. getMeta
 * returns null for an absent key.
 */
package com.zenvalin.barcode;

import android.content.Context;
import android.content.SharedPreferences;

public class MetaInfoService {
	
	private static final String PREFERENCES_NAME = "BarcodeBook";

	public static void addMeta(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (value == null || value.trim().isEmpty()) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, value).commit();
		}
	}
	
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.contains(key);
		
	}

	public static String getMeta(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			return sp.getString(key, null);
		} else {
			return null;
		}
	}
	
}
