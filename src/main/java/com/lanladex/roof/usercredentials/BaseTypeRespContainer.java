/*
 * Mutable single-value holder, passed to UserCredentials natives as an out-parameter.
 */
package com.lanladex.roof.usercredentials;

public class BaseTypeRespContainer<T>
{
	private T mData;

	public void setData(T data)
	{
		this.mData = data;
	}
	
	public T getData()
	{
		return mData;
	}
	
}
