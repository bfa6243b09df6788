/*
 * Shows a paged list of notices for one district and opens a notice's detail screen when a row is
 * tapped. onCreate picks the district id from a saved JSON preference, or falls back to a fixed
 * id, and then requests the first page. Each network call runs on its own new thread. It reports
 * back by posting a message code to handler: 0 or 1 for the first page, 10 or 11 for later pages,
 * and 2 or 3 for a notice's detail. The scroll listener requests later pages through pageNum,
 * maxpage and finish_load, which only it and the handler change.
 */
package com.caldavel.communservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.controller.webservice.NetworkCheck;
import com.controller.webservice.SharePferenceUtil;
import com.controller.webservice.WSClient;
import com.google.gson.Gson;
import com.caldavel.controller.utils.AnimationUtil;
import com.caldavel.controller.utils.MyApp;
import com.caldavel.db.model.Notice;
import com.caldavel.model.BaseEntity;
import com.caldavel.model.entity.QuHua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongGao_ListActivity extends Activity implements View.OnClickListener
{
	private ImageView top_back = null;                       //返回键
	
	private TextView txt_city_center = null;                  //titleview
	
	private MyApp myapp = null;
	
	private ProgressDialog dialog = null;                  //提示框
	
	private WSClient wsClient = null;
	
	/**
	 * Holds only the notices from first-page replies; later pages go straight into the adapter's
	 * own list.
	 */
	private ArrayList<Notice> all_list = new ArrayList<Notice>();       //公告列表

	private String districtId = null;
	
	/**
	 * Highest page requested so far, starting at 1; onScroll raises it before asking for the next
	 * page and case 10 lowers it again on failure.
	 */
	private int pageNum = 1;
	
	private int pageSize = 10;
	
	private Notice_Adapter notice_Adapter = null;
	
	private ListView listView_data = null;
	
	private String tishi_msg = null;    
	
	private Notice curent_Notice = null;
	
	private LayoutInflater inflater = null;
	
	private View footer = null;                                                                       //底部布局
	
	/**
	 * Stays 1 until a first-page reply arrives, so onScroll cannot ask for page 2 before then,
	 * since 1 + 1 > 1.
	 */
	private int maxpage = 1;
	
	private String first_ServerId = null;
	
	/**
	 * True while no next-page request is running.
	 */
	private boolean finish_load = true;                                                                 //是否完成底部加载标记
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fumianqingdan_listview_main);
		wsClient = new WSClient(this);
		viewInited();
		// A missing or empty saved value takes the fixed district id below; otherwise the id
		// parsed from the saved QuHua JSON is used.
		String QuHuaJson = SharePferenceUtil.get_QuHuaJson(GongGao_ListActivity.this);
		if (QuHuaJson != null && !QuHuaJson.equals("")) 
		{
			Gson gson = new Gson();
			QuHua quHua = gson.fromJson(QuHuaJson, QuHua.class);
			districtId = quHua.getId();
		} else
		{
			districtId = "420000";
		}
		// pageNum is still 1 here, so this asks for the first page.
		getNoticeList(pageNum,pageSize,districtId);
	}
	
	private void getNoticeList(final int pageNum,final int pageSize,final String districtId)
	{

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				 Looper.prepare();
				 // Text parameters and integer parameters go to wsClient in two separate maps.
				 Map<String, String> params = new HashMap<String, String>();
				 Map<String, Integer> params_int = new HashMap<String, Integer>();
				 params.put("districtId", districtId);
				 params_int.put("pageNum", pageNum);
				 params_int.put("pageSize", pageSize);
				 try
				{
					BaseEntity baseEntity = wsClient.getNoticeList("serviceBaseService", params,params_int);
					// States other than 0 and 1, and a JSONException, post no message, so the
					// screen shows nothing for them.
					int state = baseEntity.getState();
					if (state == 0) 
					{
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = baseEntity;
						handler.sendMessage(msg);
					} 
					else if (state == 1) 
					{
						Message msg = Message.obtain();
						msg.obj = baseEntity;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}).start();
	
	}
	
	
	private void getNoticeList_More(final int pageNum,final int pageSize,final String districtId)
	{

		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				 Looper.prepare();
				 Map<String, String> params = new HashMap<String, String>();
				 Map<String, Integer> params_int = new HashMap<String, Integer>();
				 params.put("districtId", districtId);
				 params_int.put("pageNum", pageNum);
				 params_int.put("pageSize", pageSize);
				 Log.e("Count", pageNum+"");
				 try
				{
					BaseEntity baseEntity = wsClient.getNoticeList("serviceBaseService", params,params_int);
					// Results use codes 10 and 11, so the handler can tell a next-page load from
					// the first page, which uses codes 0 and 1. Any state but 1 is a failure.
					int state = baseEntity.getState();
					if (state != 1) 
					{
						Message msg = Message.obtain();
						msg.what = 10;
						msg.obj = baseEntity;
						handler.sendMessage(msg);
					} 
					else if (state == 1) 
					{
						Message msg = Message.obtain();
						msg.obj = baseEntity;
						msg.what = 11;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A parse failure is reported as code 10 with no obj; case 10 never reads obj,
					// so it still removes the footer and rolls back pageNum.
					handler.sendEmptyMessage(10);
				}
				
			}
		}).start();
	
	}
	
	
	private void viewInited()
	{
		myapp = new MyApp(this);
		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		txt_city_center = findViewById(R.id.txt_city_center);
		txt_city_center.setText("公告列表");
		
		notice_Adapter = new Notice_Adapter(this);
		listView_data = findViewById(R.id.listView_data);
		inflater = getLayoutInflater();
		// Inflated once; the same view is added and removed as the footer for every next-page
		// load.
		footer = inflater.inflate(R.layout.footer, null);
		listView_data.setAdapter(notice_Adapter);
		listView_data.setOnScrollListener(scrollListener);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// After a failed next-page load the footer is gone but finish_load is still false: the
			// user's next scroll lets that page be asked for again.
			if (listView_data.getFooterViewsCount() == 0)
			{
				finish_load = true;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		

			// Fires when the last row is on screen, for example 10 rows with last visible position
			// 9 gives 9 + 1 == 10.
			if (listView_data.getLastVisiblePosition() + 1 == totalItemCount) 
			{
				 // Keeps an empty list, before any page has arrived, from starting a load.
				 if(totalItemCount > 0)
				 {
					 // With maxpage 3, pageNum 2 goes on to load page 3, while pageNum 3 stops
					 // here.
					 if(pageNum + 1 <= maxpage)
					 {
						if (finish_load) 
						{
							    // The flag is cleared before the footer is added and the request
							    // starts. Repeated onScroll calls during the same scroll then
							    // cannot start a second request for the next page. Case 11 sets it
							    // back to true, and after case 10 the next scroll does.
							    finish_load = false;
							    listView_data.addFooterView(footer);
								pageNum = pageNum + 1;
								getNoticeList_More(pageNum, pageSize, districtId);
						}
					 }
				 }
			}
			
		}
	};
	
	/**
	 * 公告列别适配器
	 */
	class Notice_Adapter extends BaseAdapter
	{
		
		
		public Context context = null;

		private LayoutInflater inflater = null;

		/**
		 * The list the ListView actually shows; addList only appends to it and nothing clears it.
		 */
		private List<Notice> NoticeArrayList = new ArrayList<Notice>();


	
		
		public List<Notice> getNoticeArrayList()
		{
			return NoticeArrayList;
		}
		
		public void addList(List<Notice> list)
		{
			// New notices go after the existing rows with no check for duplicates.
			NoticeArrayList.addAll(list);
		}
		
		public Notice_Adapter(Context context) 
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return NoticeArrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return NoticeArrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses the child views cached in its tag; a new row is inflated and
			// tagged once.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_notice_listview_item, null);
				holder.txt_name = convertView.findViewById(R.id.txt_name);
				holder.txt_date = convertView.findViewById(R.id.txt_date);
				holder.layout = convertView.findViewById(R.id.layout);
				holder.txt_gongshitype = convertView.findViewById(R.id.txt_gongshitype);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder)convertView.getTag();	
			}
			Notice notice = NoticeArrayList.get(position);
			holder.txt_gongshitype.setText("公示类型：" + notice.getNoticeType());
			holder.txt_name.setText(notice.getTitle());
			String strDate = notice.getDate();
			// Null, empty and the literal text "null" all count as no date, and the text is
			// cleared so a recycled row does not keep an older date.
			if (strDate != null && !strDate.equals("")&& !strDate.equals("null")) 
			{
				holder.txt_date.setText(strDate);
			}
			else
			{
				holder.txt_date.setText("");
			}
			// A new listener is set on every bind and captures this position, so a tap reads the
			// notice now shown in the row.
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					holder.layout.startAnimation(new AnimationUtil(GongGao_ListActivity.this).getAlphaAnimation(GongGao_ListActivity.this, 1));
					boolean net_flag = NetworkCheck.isConnected(GongGao_ListActivity.this);
					// The tapped notice is stored before the request. Case 3 fills it in only
					// from the reply for that notice.
					curent_Notice = NoticeArrayList.get(position);
					// The detail is fetched only when a network is connected. Otherwise the tap
					// only plays the animation.
					if(net_flag)
					{
						String noticeId = curent_Notice.getNoticeid();                            //获取公告Id
						getNoticeContent(noticeId);
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{

			TextView txt_name = null;

			TextView txt_date = null;
			
			LinearLayout layout = null;
			
			TextView txt_gongshitype = null;
		
		}
	}

	/**
	 * A Handler built without a Looper argument is bound to the thread that creates the activity,
	 * so handleMessage runs there and may touch the views.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:       //公告列表接口调用失败
				// A failed first page only shows a toast; maxpage stays 1, so scrolling never asks
				// for more pages.
				tishi_msg = getResources().getString(R.string.no_content);
				Toast.makeText(GongGao_ListActivity.this, tishi_msg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				BaseEntity baseEntity = (BaseEntity) msg.obj;
				int count = baseEntity.getCount();
				// Total pages is the count divided by pageSize, rounded up, for example 25 notices
				// give 2 + 1 = 3 pages. The onScroll listener stops at this limit.
				maxpage = count / pageSize;
				if(count % pageSize != 0)
				{
					maxpage = maxpage + 1;
				}
				// The content is a JSON array of notices, parsed by getNoticeByJsonStr.
				String jsonstr = baseEntity.getContent();
				if(jsonstr != null)                                 //获取的内容不为空
				{
					all_list.addAll(getNoticeByJsonStr(jsonstr));
					// Appends the whole of all_list to the adapter's list.
					notice_Adapter.addList(all_list);
					notice_Adapter.notifyDataSetChanged();
				}
				break;
			case 2:                      //获取公告内容  请求失败
				tishi_msg = getResources().getString(R.string.no_content);
				Toast.makeText(GongGao_ListActivity.this, tishi_msg, Toast.LENGTH_SHORT).show();
				break;
			case 3:                      //获取公告内容  请求成功
				BaseEntity baseEntity_content = (BaseEntity)msg.obj;
				String jsonstr_content = baseEntity_content.getContent();
				// A reply whose carried id differs from the last tapped notice, for example from
				// an earlier tap, is dropped here.
				if(jsonstr_content != null && TextUtils.equals(msg.getData().getString("noticeId"), curent_Notice.getNoticeid()))
				{
					get_Details(jsonstr_content,curent_Notice);                              //根据获得内容给公告赋值
					//将查询公告内容之后的公告传送过去
					Gson gson = new Gson();
					// The filled-in notice is handed to the detail screen as JSON in the extra
					// "jsonstr".
					String detailsjson = gson.toJson(curent_Notice);
					Intent intent = new Intent(GongGao_ListActivity.this,Details_GongGao_MainActivity.class);
					intent.putExtra("jsonstr", detailsjson);
					startActivity(intent);
				}
				break;
			case 10:              //底部下拉时加载的查询事件失败
				if(listView_data.getFooterViewsCount() > 0)
				{
					listView_data.removeFooterView(footer);              //加载失败移除
				}
				// With pageNum lowered, the next onScroll that passes its checks asks for the same
				// page again.
				pageNum = pageNum - 1;                               //失败的页下次重新请求
				break;
			case 11:	           //底部下拉时加载的查询事件成功
				BaseEntity baseEntity2 = (BaseEntity)msg.obj;
				String jsonstring = baseEntity2.getContent();
				if(jsonstring != null)
				{
					notice_Adapter.addList(getNoticeByJsonStr(jsonstring));
					notice_Adapter.notifyDataSetChanged();
				}
				// The footer is removed without checking the count, since onScroll added it before
				// starting this request.
				listView_data.removeFooterView(footer);              //加载完毕移除
				finish_load = true;
				break;
			default:
				break;
			}
				
		}
	};
	
	
	/**
	 * Writes the title and content from the detail JSON into the given notice and returns that
	 * same object. Bad JSON or a missing key throws a JSONException that is caught here.
	 */
	private Notice get_Details(String jsonstr,Notice temp)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonstr);
			// The title is written first, so if the content key is missing the notice keeps its
			// new title and its old content.
			temp.setTitle(jsonObject.getString("title"));
			temp.setContent(jsonObject.getString("content"));	
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return temp;
		
	}
	
	/**
	 * 获取公告内容
	 */
	private void getNoticeContent(final String noticeId)
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
			   Looper.prepare();
			   Map<String, String> params = new HashMap<String, String>();
			   Map<String, Integer> params_int = new HashMap<String, Integer>();
			   // Only noticeId is sent; the integer map stays empty.
			   params.put("noticeId", noticeId);
			   try
			   {
					BaseEntity baseEntity = wsClient.getNoticeContent("serviceBaseService", params, params_int);
					int state = baseEntity.getState();
					// State 0 becomes code 2 and only shows a toast; other states and a
					// JSONException post nothing.
					if (state==0) {
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = baseEntity;
						handler.sendMessage(msg);
					}
					else if (state == 1) {
						Message msg = Message.obtain();
						msg.obj = baseEntity;
						msg.what = 3;
						// The id travels in the message data so case 3 can check that the reply
						// still belongs to the tapped notice.
						msg.getData().putString("noticeId", noticeId);
						handler.sendMessage(msg);
					}
			   } catch (JSONException e)
				{
					e.printStackTrace();
				}
          }
        }).start();
	}
	
	/**
	 * 根据字符串获取公告列表
	 */
	private ArrayList<Notice> getNoticeByJsonStr(String jsonstr)
	{
		// Each array element becomes one Notice, and keys that are absent or JSON null leave their
		// field unset. On a parse error the notices built before it are returned, and text that is
		// not an array gives an empty list.
		ArrayList<Notice> temp_list = new ArrayList<Notice>();
		
		try 
		{
			JSONArray jsonArray = new JSONArray(jsonstr);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) 
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Notice notice = new Notice();
				if (!jsonObject.isNull("noticeid")) 
				{
					notice.setNoticeid(jsonObject.getString("noticeid"));
				}
				if(!jsonObject.isNull("title"))
				{
					notice.setTitle(jsonObject.getString("title"));
				}
				if(!jsonObject.isNull("date"))
				{
					notice.setDate(jsonObject.getString("date"));
				}
				if(!jsonObject.isNull("picurl"))
				{
					notice.setPicurl(jsonObject.getString("picurl"));
				}
				if(!jsonObject.isNull("noticeType"))
				{
					notice.setNoticeType(jsonObject.getString("noticeType"));
				}
				if(!jsonObject.isNull("picname"))
				{
					String temp = jsonObject.getString("picname");
					// A picname of the text "null" or an empty string is also left unset.
					if (!temp.equals("null")&&!temp.equals("")) 
					{
						notice.setPicname(temp);
					}
				}
				temp_list.add(notice);
			}
			return temp_list;
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return temp_list;
		
	}
	
}
