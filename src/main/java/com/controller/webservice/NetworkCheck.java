/*
 * Reports connectivity from the active network alone: with no active network, or one that is not
 * yet connected, it returns false.
 */
package com.controller.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkCheck
{
	/**
	 * 当前是否有已连接的网络（Wi-Fi 或移动数据）
	 */
	public static boolean isConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
