/*
 * Holds only an id, which is null by default and has no setter.
 */
package com.caldavel.model.entity;

/**
 * 区划
 */
public class QuHua
{
	private String id = null;

	public String getId()
	{
		return id;
	}
}
