package com.xiaomi.d.aclient.pay;

/**
 * 利用此接口可接收安全支付结果的回调
 */
public interface SecurityCallback {
  /**
   * 通知支付结果
   * 
   * @param payType
   *          支付类型，阿里支付用PaymentAlipay.PAYTYPE_ALIPAY
   * @param success
   *          是否支付成功
   */
  public void notifyPayResult(String payType, boolean success);
}
