/*
 * Data for one notice, filled by Gson from the JSON handed to the detail screen. Gson matches JSON
 * keys to these field names, so renaming a field leaves it null without any error. Every field
 * starts null and stays null when its key is missing from the JSON. picurl and picname can be set
 * but have no getter.
 */
package com.caldavel.db.model;

/**
 * 公告
 */
public class Notice
{
	private String noticeid = null;

	private String title = null;

	private String date = null;

	private String picurl = null;

	private String noticeType = null;

	private String picname = null;

	private String content = null;

	public String getNoticeid()
	{
		return noticeid;
	}

	public void setNoticeid(String noticeid)
	{
		this.noticeid = noticeid;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setPicurl(String picurl)
	{
		this.picurl = picurl;
	}

	public String getNoticeType()
	{
		return noticeType;
	}

	public void setNoticeType(String noticeType)
	{
		this.noticeType = noticeType;
	}

	public void setPicname(String picname)
	{
		this.picname = picname;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
