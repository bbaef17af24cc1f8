/*
 * Turns a Volley error object into a short Chinese message for the user by testing its type
 * against a fixed chain of instanceof checks. The first match wins, and anything else gets the
 * unknown-error text, including null or a non-Volley object.
 */
package com.xiaomi.d.aclient.lib.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

public class AppErrorUtils{

  /**
   * The timeout and general network texts are identical, so a caller cannot tell those two cases
   * apart from the returned string.
   */
  private static final String _ErrorDesc_TimeOut 		= "网络不给力";
  private static final String _ErrorDesc_Net 			= "网络不给力";
  private static final String _ErrorDesc_server 		= "服务器异常";
  private static final String _ErrorDesc_Auth 		= "身份验证失败";
  private static final String _ErrorDesc_Parse 		= "数据格式错误";
  private static final String _ErrorDesc_NoNet 		= "连接不到网络";
  private static final String _ErrorDesc_UnKnow 	= "未知错误";

  private static boolean isNetworkError(Object o){

    return (o instanceof NetworkError);
  }

  private static boolean isServerError(Object o){

    return (o instanceof ServerError);

  }

  private static boolean isAuthFailureError(Object o){

    return (o instanceof AuthFailureError);
  }

  private static boolean isParseError(Object o){

    return (o instanceof ParseError);
  }

  private static boolean isTimeoutError(Object o){

    return (o instanceof TimeoutError);
  }

  private static boolean isNoConnectionError(Object o){
    return (o instanceof NoConnectionError);
  }

  /**
   * Takes Object rather than VolleyError, so any value can be passed; instanceof is false for
   * null, so null falls through every branch to the unknown text.
   */
  public static String getErrorDesc(Object e){

    if(isNetworkError(e) && !isNoConnectionError(e)){ // no connection is a network error too: its own text below

      return _ErrorDesc_Net;

    }else if(isServerError(e)){
      return _ErrorDesc_server;
    }
    else if(isAuthFailureError(e)){
      return _ErrorDesc_Auth;
    }
    else if(isParseError(e)){
      return _ErrorDesc_Parse;
    }
    else if(isTimeoutError(e)){
      return _ErrorDesc_TimeOut;
    }
    else if(isNoConnectionError(e)){
      return _ErrorDesc_NoNet;
    }
    else{
      return _ErrorDesc_UnKnow;
    }



  }

}
