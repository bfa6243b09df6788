/*
 * The two public methods differ only in the method name they hand to call. An IOException while
 * connecting or reading returns the entity untouched, with state 0. A body that is not JSON, or
 * that lacks state, throws JSONException to the caller instead.
 */
package com.controller.webservice;

import android.content.Context;

import com.caldavel.communservice.R;
import com.caldavel.model.BaseEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告服务客户端：GET 服务地址/service/method?参数，回复 JSON 的 state、count、content
 */
public class WSClient
{
	private String serverUrl = null;

	public WSClient(Context context)
	{
		// Used as a plain prefix, so it needs a trailing "/" or the service name runs straight
		// into it.
		serverUrl = context.getString(R.string.service_url);
	}

	/**
	 * 公告列表，content 为公告的 JSON 数组
	 */
	public BaseEntity getNoticeList(String service, Map<String, String> params, Map<String, Integer> params_int) throws JSONException
	{
		return call(service, "getNoticeList", params, params_int);
	}

	/**
	 * 公告内容，content 为含 title、content 的 JSON 对象
	 */
	public BaseEntity getNoticeContent(String service, Map<String, String> params, Map<String, Integer> params_int) throws JSONException
	{
		return call(service, "getNoticeContent", params, params_int);
	}

	private BaseEntity call(String service, String method, Map<String, String> params, Map<String, Integer> params_int) throws JSONException
	{
		BaseEntity baseEntity = new BaseEntity();
		// Int values are added second, so they win over a string value with the same key. A null
		// map throws here.
		Map<String, Object> all = new HashMap<String, Object>(params);
		all.putAll(params_int);
		String reply;
		try
		{
			StringBuilder url = new StringBuilder(serverUrl + service + "/" + method);
			for (Map.Entry<String, Object> entry : all.entrySet())
			{
				// The first parameter gets "?" and the rest get "&". Keys go in unencoded and in
				// HashMap order, which is unspecified, e.g. "?pageSize=10&pageNum=1".
				url.append(url.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append('=');
				url.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection)new URL(url.toString()).openConnection();
			// The \A delimiter makes next() return the whole body as a single token.
			reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			connection.disconnect();
		} catch (IOException e)
		{
			// 连接失败：state 保持 0
			return baseEntity;
		}
		JSONObject jsonObject = new JSONObject(reply);
		// state is required. count falls back to 0 and content to null, and an array content comes
		// back as its JSON text.
		baseEntity.setState(jsonObject.getInt("state"));
		baseEntity.setCount(jsonObject.optInt("count"));
		baseEntity.setContent(jsonObject.optString("content", null));
		return baseEntity;
	}
}
