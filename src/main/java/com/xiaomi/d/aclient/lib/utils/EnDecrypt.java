/*
 * Declares three native methods with no Java bodies; calls reach native code through JNI.
 */
package com.xiaomi.d.aclient.lib.utils;

public class EnDecrypt {
  public native byte[] getEncodeBuffer(String debugName) ;

  public native byte[] getDecodeBuffer(String debugKey) ;
  
  public native String getDegitalSigned() ;
}
