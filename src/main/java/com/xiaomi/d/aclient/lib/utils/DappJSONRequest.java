/*
 * Builds and sends one JSON POST request. The caller chains setters to fill a parameter map, URL,
 * timeout and listener, then calls build or bulid. That call adds device-sign fields, hands the
 * map to RequestQueueManager and relays Volley's success or error callback to the listener. The
 * application context must be an AppContext, or the cast in bulid throws ClassCastException.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.app.AppContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 访问后台DappJSONRequest接口对象
 */
public class DappJSONRequest {

  // 默认请求超时时间
  private static final int OVERTIME = 10;

  /**
   * Later puts with the same key overwrite earlier ones; the map is turned into a JSONObject only
   * when the request is sent.
   */
  private HashMap<String, Object> mParams = new HashMap<String, Object>();

  private String url;

  private Context context;

  private int overTime = OVERTIME;
  private RequestResultListener resultListener;

  public DappJSONRequest(Context context) {
    super();
    this.context = context;
  }

  /**
   * Returns a fresh builder on each call; nothing is shared between calls.
   */
  public static DappJSONRequest getInstence(Context context) {
    return new DappJSONRequest(context);
  }

  /**
   * 设置请求资源路径
   * 
   * @param url
   */
  public DappJSONRequest setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * 请求超时时间，缺省10
   *
   * @param overTime
   */
  public DappJSONRequest setOverTime(int overTime) {
    this.overTime = overTime;
    return this;
  }

  /**
   * 添加请求参数
   * 
   * @param key
   * @param value
   */
  public DappJSONRequest addParams(String key, String value) {
    // Unlike the numeric overloads, no key or value check is made here.
    mParams.put(key, value);
    return this;
  }

  /**
   * 添加请求参数
   *
   * @param key
   * @param value
   */
  public DappJSONRequest addParams(String key, long value) {
    // Negative numbers and null or empty keys are dropped silently; a kept value is stored as a
    // string, so 5 is sent as "5".
    if(!TextUtils.isEmpty(key) && value >= 0 ){
      mParams.put(key, String.valueOf(value));
    }

    return this;
  }

  /**
   * 添加请求参数
   *
   * @param key
   * @param value
   */
  public DappJSONRequest addParams(String key, int value) {
    if(!TextUtils.isEmpty(key) && value >= 0 ){
      mParams.put(key, String.valueOf(value));
    }

    return this;
  }

  /**
   * 添加请求参数
   *
   * @param key
   * @param value
   */
  public DappJSONRequest addParams(String key, Object value){
    mParams.put(key, value);

    return this;
  }

  /**
   * 添加请求参数（请求参数为空时，不会进行任何操作）
   * 
   * @param paramsMap
   */
  public DappJSONRequest addParams(HashMap<String, String> paramsMap) {
    // 添加请求参数
    if (paramsMap != null && paramsMap.size() > 0) {
      Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, String> entry = iter.next();
        // Each value has static type String, so this calls the String overload and no entry is
        // filtered.
        addParams(entry.getKey(), entry.getValue());
      }
    }
    return this;
  }

  /**
   * 返回结果监听器
   */
  public interface RequestResultListener{
    public void onSuccess(JSONObject response);

    public void onError(VolleyError error);
  }

  /**
   * 请求返回结果监听器
   * 
   * @param lis
   */
  public DappJSONRequest setListener(RequestResultListener lis) {
    this.resultListener = lis;
    return this;
  }

  /**
   * 进行网络请求
   */
  public void bulid() {
    // 请求包加入的参数："imei","imei2"
    mParams.put("imei", ((AppContext)context.getApplicationContext()).getDigitalSign());
    // imei was just set unconditionally, replacing any caller value; imei2 is only set when
    // non-empty, so a caller-supplied imei2 survives in that case.
    String digitalSign2 = ((AppContext)context.getApplicationContext()).getDigitalSign2();
    if(!StringUtils.isEmpty(digitalSign2)){
      mParams.put("imei2", digitalSign2);
    }

    RequestQueueManager.getInstance().postJsonRequest(context, url,
        new JSONObject(mParams),
        // 请求成功监听
        new Response.Listener<JSONObject>() {
          /*
           * (non-Javadoc)
           *
           * @see com.android.volley.Response.Listener#onResponse(org.json.JSONObject)
           */
          @Override
          public void onResponse(JSONObject response) {
            // 请求完成返回结果
            if (resultListener != null) {
              // With no listener set the response is discarded; the field is read when the
              // callback runs, not when the request is sent.
              resultListener.onSuccess(response);
            }
          }
        },
        new Response.ErrorListener() {
          /*
           * (non-Javadoc)
           *
           * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
           */
          @Override
          public void onErrorResponse(VolleyError error) {
            // 请求失败返回结果
            if (resultListener != null) {
              resultListener.onError(error);
            }
          }
        }, overTime);
  }

  /**
   * 进行网络请求
   */
  public void build() {
    bulid();
  }
}
