/*
 * Robolectric tests of the notice list screen, run against a local HTTP server on the port in
 * R.string.service_url, which WSClient calls. open stores the region JSON where SharePferenceUtil
 * reads it, starts GongGao_ListActivity and polls until rows or a toast appear. serviceReplies
 * swaps in a server with one fixed reply to drive the failure paths. Whichever server is current
 * is stopped after each test.
 */
package com.caldavel.communservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.controller.webservice.SharePferenceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.NoticeService;

/**
 * What the notice list does, run from the launcher activity against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class GongGao_ListActivityTest
{
	private Context context = RuntimeEnvironment.getApplication();

	/**
	 * URI.getPort gives -1 when service_url names no port, and binding then fails, so the resource
	 * needs an explicit port.
	 */
	private int port = URI.create(context.getString(R.string.service_url)).getPort();

	/**
	 * Replaced by serviceReplies and startService, so stopService stops the latest server.
	 */
	private HttpServer server = null;

	@Before
	public void startService() throws Exception
	{
		server = NoticeService.start(port, "stubs/notices.tsv");
	}

	@After
	public void stopService()
	{
		server.stop(0);
	}

	private GongGao_ListActivity open(String quHuaJson) throws InterruptedException
	{
		// commit is synchronous, so the value is in place before the activity reads it. A null
		// value removes the key instead of storing it.
		context.getSharedPreferences(SharePferenceUtil.NAME, Context.MODE_PRIVATE).edit().putString(SharePferenceUtil.KEY_QUHUA, quHuaJson).commit();
		GongGao_ListActivity activity = Robolectric.setupActivity(GongGao_ListActivity.class);
		// A toast left by an earlier open in the same test would end this wait at once.
		waitFor(() -> list(activity).getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	private static ListView list(GongGao_ListActivity activity)
	{
		return activity.findViewById(R.id.listView_data);
	}

	private static String text(ListView listView, int row, int id)
	{
		// getChildAt counts visible children, so row matches the adapter index only while the list
		// is unscrolled.
		return ((TextView)listView.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Each sleep lets the request finish, then idle runs the queued main-looper tasks. After
		// 100 rounds, about 5 s, it returns without failing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Puts in place of the stand-in a service that gives every call this reply.
	 */
	private void serviceReplies(String body) throws IOException
	{
		// Delay 0 frees the port at once so the new server can bind it.
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is in bytes: "服务维护中" is 15 UTF-8 bytes.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	/**
	 * Shows the row and lays the list out at once, not on the looper, so that a reply can't remove
	 * the footer before it is seen.
	 */
	private static void scrollTo(ListView listView, int row)
	{
		listView.setSelection(row);
		// Laying out synchronously creates the row views for the selection now rather than on the
		// next traversal.
		listView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY));
		listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
	}

	@Test
	public void opensSavedRegionOrDistrict420000() throws Exception
	{
		ListView saved = list(open("{\"id\":\"430000\"}"));
		// ListView.getCount includes footers, so 2 means both rows are in and no footer is left.
		assertEquals(2, saved.getCount());
		assertEquals("湖南公告一", text(saved, 0, R.id.txt_name));

		ListView none = list(open(null));
		assertEquals(10, none.getAdapter().getCount());
		assertEquals("公示类型：规划", text(none, 0, R.id.txt_gongshitype));
		assertEquals("公告1", text(none, 0, R.id.txt_name));
		assertEquals("2026-11-01", text(none, 0, R.id.txt_date));
	}

	@Test
	public void showsNoContentWhenNothingMatchesOrServiceIsDown() throws Exception
	{
		open("{\"id\":\"999999\"}");
		assertEquals(context.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());

		server.stop(0);
		// Cleared so the assert below cannot pass on the toast from the first open.
		ShadowToast.reset();
		assertEquals(0, list(open(null)).getCount());
		assertEquals(context.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastRowLoadsNextPageUntilTheLastPage() throws Exception
	{
		ListView listView = list(open(null));
		// Row 9 ends the first page. The footer is expected at once, before the next reply removes
		// it.
		scrollTo(listView, 9);
		assertEquals(1, listView.getFooterViewsCount());
		waitFor(() -> listView.getFooterViewsCount() == 0);
		assertEquals(15, listView.getCount());

		scrollTo(listView, 14);
		assertEquals(0, listView.getFooterViewsCount());
	}

	@Test
	public void failedOrEmptyNextPageKeepsPaging() throws Exception
	{
		// A next page that comes back without content leaves the rows as they are.
		ListView empty = list(open(null));
		// state 1 with no content leaves BaseEntity.getContent null, and the list is expected to
		// stay at 10 rows.
		serviceReplies("{\"state\":1,\"count\":15}");
		scrollTo(empty, 9);
		waitFor(() -> empty.getFooterViewsCount() == 0);
		assertEquals(10, empty.getCount());

		// A next page that fails is asked for again on the user's next scroll.
		server.stop(0);
		startService();
		ListView listView = list(open(null));
		// A non-JSON body makes WSClient throw JSONException for the second page.
		serviceReplies("服务维护中");
		scrollTo(listView, 9);
		waitFor(() -> listView.getFooterViewsCount() == 0);
		server.stop(0);
		startService();
		long now = SystemClock.uptimeMillis();
		// A drag from y 100 to y 200 serves as the user's next scroll, after which the retry
		// should fill 15 rows.
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		scrollTo(listView, 9);
		waitFor(() -> listView.getCount() == 15);
		assertEquals(15, listView.getCount());
	}

	@Test
	public void tapOpensDetailWhenConnected() throws Exception
	{
		GongGao_ListActivity activity = open(null);
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a click is expected to start nothing, even after a sleep and an
		// idle.
		shadowOf(manager).setActiveNetworkInfo(null);
		list(activity).getChildAt(2).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		list(activity).getChildAt(2).performClick();
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps it. A lambda
		// can capture only effectively final locals.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Row 2 is the third visible row, and its notice should reach the detail screen through
		// the intent.
		Details_GongGao_MainActivity details = Robolectric.buildActivity(Details_GongGao_MainActivity.class, started[0]).setup().get();
		assertEquals("公告3", ((TextView)details.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("公告3的内容", ((TextView)details.findViewById(R.id.txt_content)).getText().toString());
	}

	@Test
	public void backClosesTheScreen() throws Exception
	{
		GongGao_ListActivity activity = open(null);
		activity.findViewById(R.id.top_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
