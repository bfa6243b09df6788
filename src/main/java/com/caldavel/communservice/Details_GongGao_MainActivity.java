/*
 * Shows one notice: the JSON string passed in the launching intent under "jsonstr" is parsed by
 * Gson into a Notice, whose title, date and content fill the layout's three text views.
 */
package com.caldavel.communservice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldavel.db.model.Notice;

/**
 * 公告详情
 */
public class Details_GongGao_MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_gonggao_main);
		Notice notice = new Gson().fromJson(getIntent().getStringExtra("jsonstr"), Notice.class);
		((TextView)findViewById(R.id.txt_title)).setText(notice.getTitle());
		((TextView)findViewById(R.id.txt_date)).setText(notice.getDate());
		((TextView)findViewById(R.id.txt_content)).setText(notice.getContent());
	}
}
