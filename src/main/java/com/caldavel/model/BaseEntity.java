/*
 * WSClient.call fills it from each reply. After a connection failure it comes back untouched, so
 * state 0 reads as failure, with count 0 and content null.
 */
package com.caldavel.model;

/**
 * 接口返回结果：state 1 成功，0 失败；count 总条数；content 内容
 */
public class BaseEntity
{
	private int state = 0;

	private int count = 0;

	private String content = null;

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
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
