/*
 * Reads the saved region JSON from private preferences; the tests write under the same NAME and
 * KEY_QUHUA to pick the region.
 */
package com.controller.webservice;

import android.content.Context;

/**
 * SharedPreferences 读取
 */
public class SharePferenceUtil
{
	public static final String NAME = "config";

	public static final String KEY_QUHUA = "QuHuaJson";

	/**
	 * 已保存的区划 JSON，未保存时为 null
	 */
	public static String get_QuHuaJson(Context context)
	{
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_QUHUA, null);
	}
}
