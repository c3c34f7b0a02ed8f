/*
 * Base for the server's reply objects, holding the status field that parsed replies set and
 * callers check. The fixed serialVersionUID keeps serialized forms readable while the fields stay
 * compatible.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.constant.GlobalConstant;

import java.io.Serializable;

/**
 * The part every reply of the server shares: its status, 0 for success. An object that the
 * server's JSON did not fill keeps HTTP_ERROR, so it never reads as a success.
 */
public class BaseServerResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int status = GlobalConstant.HTTP_ERROR;

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
	
}
