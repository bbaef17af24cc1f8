/*
 * Loads a native library at class initialization; both string-returning methods run in native
 * code.
 */
package com.xiaomi.d.aclient.lib.utils;

/**
 * 功能描述：安全性相关操作方法类. <br />
 */
public class DecodeUtils {

  static {
    System.loadLibrary("DecodeUtils");
  }

  public native String decode(String str);

  public native String getDecode(String str);
}
