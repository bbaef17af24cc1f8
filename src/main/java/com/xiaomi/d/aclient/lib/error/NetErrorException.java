/*
 * Network-failure exception that wraps a cause or holds a status code, which getErrorDesc maps to
 * text.
 */
package com.xiaomi.d.aclient.lib.error;

public class NetErrorException extends Exception
{
	private static final long serialVersionUID = -27994123075303294L;

	private int nNetErrorStatusCode;
	
	public NetErrorException(Exception e)
	{
		super(e);
	}
	
	public NetErrorException(int nStatusCode)  
	{  
		this.nNetErrorStatusCode = nStatusCode;
	}  
	
	public static final int _ErrorCode_urlError = 1;
	public String getErrorDesc()
	{
		String szErrorDesc;
		szErrorDesc = "未定义的错误类型";
		// The wrapping constructor leaves the code at 0, which, like any code but 1, keeps the
		// default text.
		switch(this.nNetErrorStatusCode)  
		{  
		case _ErrorCode_urlError:
			szErrorDesc = "url不合发";
			break;
		default:
			break;
		}
		return szErrorDesc;
	}
	
}
