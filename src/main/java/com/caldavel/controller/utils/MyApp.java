/*
 * An empty holder built from an activity, with no fields or methods.
 */
package com.caldavel.controller.utils;

import android.app.Activity;

/**
 * 当前界面的应用上下文
 */
public class MyApp
{
	public MyApp(Activity activity)
	{
	}
}
