/*
 * Runs a payment in two stages. startAliMSP posts the order id, request mode and optional
 * installment stage to the server and passes the response text to startAliSDK. startAliSDK calls
 * PayTask.pay on a new thread and sends the result string to the handler created in init, which
 * runs on the constructing thread's looper. The handler parses the result and reports success or
 * failure through a toast and the optional SecurityCallback. Call setOrderInfo before startAliMSP,
 * otherwise the blank id set by init is sent.
 */
package com.xiaomi.d.aclient.pay;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.app.BaseFragment;
import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class PaymentAlipay {
  public static final String PAYTYPE_ALIPAY = "alipay";

  /**
   * Holds PaymentAlipay weakly so a pending pay result does not keep it alive. A result that
   * arrives after it has been collected is dropped.
   */
  private static class AlipayCallback extends Handler {
    private final WeakReference<PaymentAlipay> mPaymentAlipay;

    public AlipayCallback(PaymentAlipay paymentAlipay) {
      mPaymentAlipay = new WeakReference<>(paymentAlipay);
    }

    @Override
    public void handleMessage(Message msg) {
      PaymentAlipay refer = mPaymentAlipay.get();
      if (refer != null) {
        AlipayResult resultObj = new AlipayResult((String) msg.obj);
        // Only a resultStatus equal to the string 9000 counts as success. Any other status,
        // including null, reports failure.
        if (TextUtils.equals(resultObj.resultStatus, "9000"))
          refer.onSecurityPayFinished(true);
        else
          refer.onSecurityPayFinished(false);
      }
    }
  }

  private String mOrderId;
  private String mStage;
  private String mRequestMode;
  /**
   * Weak, so a slow request or pay thread does not keep the fragment. Every use re-reads it and
   * may get null.
   */
  private WeakReference<BaseFragment> mRef;
  private ProgressDialog mProgressDialog;
  private AlipayCallback mHandler;
  private SecurityCallback mCallback;

  public PaymentAlipay(BaseFragment fragment) {
    init(fragment);
  }

  public PaymentAlipay(BaseFragment fragment, SecurityCallback callback) {
    mCallback = callback;
    init(fragment);
  }

  /**
   * Resets order id and stage and creates a new handler, so calling init again clears earlier
   * setOrderInfo values.
   */
  public void init(BaseFragment fragment) {
    mProgressDialog = fragment.getProgressDialog();
    mRef = new WeakReference<>(fragment);
    mOrderId = "";
    mStage = "";
    mHandler = new AlipayCallback(this);
  }

  public void setOrderInfo(String orderId) {
    mOrderId = orderId;
  }

  public void setOrderInfo(String orderId, String stage) {
    mOrderId = orderId;
    mStage = stage;
  }

  public void startAliMSP(String requestMode) {
    mRequestMode = requestMode;
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("order_id", mOrderId);
    paramsMap.put("bank", mRequestMode);
    // The installments key is sent only when a non-empty stage was set.
    if (!TextUtils.isEmpty(mStage))
      paramsMap.put("installments", mStage);
    // http request
    if (mProgressDialog != null)
      mProgressDialog.show();
    RequestQueueManager.getInstance().postJsonRequest(mRef.get(), "http://api.store.example/v1/pay/bankgo",
            new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // The whole response object, serialized with toString, becomes the order string handed to
        // the SDK.
        String securityKey = response.toString();
        if (TextUtils.isEmpty(securityKey))
          toast(R.string.error_alipay_security);
        else {
          try {
            // startAliSDK only starts a thread, so this catch covers failures before the thread
            // runs. Payment outcomes arrive later through the handler.
            startAliSDK(securityKey);
          } catch (Exception e) {
            onSecurityPayFinished(false);
          }
        }
        disDialog();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // On a network error the pay-failure toast from onSecurityPayFinished is followed by the
        // error_alipay_security toast.
        onSecurityPayFinished(false);
        toast(R.string.error_alipay_security);
        disDialog();
      }
    });
  }

  /**
   * Acts only if the dialog is showing at call time, then dismisses it after 200 ms on the calling
   * thread's looper.
   */
  private void disDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
          }
        }
      }, 200);
    }
  }

  public void startAliSDK(String securityKey) {
    final String info = securityKey;

    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        BaseFragment f = mRef.get();
        // The payment runs only if the fragment still exists and is visible when the thread
        // starts. Otherwise no message is sent and no result is reported.
        if (f != null && f.isVisible()) {
          PayTask alipay = new PayTask(f.getActivity());
          // pay blocks until the SDK returns its result string, which is why it runs on a separate
          // thread.
          String result = alipay.pay(info, true);

          Message msg = new Message();
          msg.obj = result;
          mHandler.sendMessage(msg);
        }
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  private void toast(int resId) {
    BaseFragment f = mRef.get();
    if (f != null && f.isVisible())
      ToastUtil.showToast(f.getActivity(), resId);
  }

  /**
   * Both the result toast and the SecurityCallback are skipped when the fragment is gone or not
   * visible.
   */
  private void onSecurityPayFinished(boolean confirmSuccess) {
    BaseFragment f = mRef.get();
    if (f != null && f.isVisible()) {
      if (confirmSuccess)
        toast(R.string.pay_result_success);
      else
        toast(R.string.pay_result_fail);

      if (mCallback != null)
        mCallback.notifyPayResult(PAYTYPE_ALIPAY, confirmSuccess);
    }
  }
}
