/*
 * Handles the SMS code step for a user and mobile passed in through getInstance's arguments.
 * initData reads those arguments and starts a 60-second countdown that keeps the resend button
 * disabled. Submit posts the code, and the server's status code picks the outcome: log in, open a
 * waiting screen, or show the message and re-enable the form. Resend cancels the countdown, asks
 * for a new SMS, and restarts the countdown only on code 2200. The countdown runs on a Timer
 * thread and sends its ticks through handler, which is where the button text changes.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.entity.UserPluginEntity;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeFragment extends BasicFragment {
	
	DEditText editInput;
	ImageView imgCross;
	Button btnSubmit,btnTimer;
	TextView txtTel;
	
	/**
	 * Filled by initData; imei comes from the app, not from the arguments.
	 */
	String userName,imei,mobile;
	
	/**
	 * Stores the two values in the fragment arguments, so they can be read back in initData after
	 * the fragment is recreated.
	 */
	public static VerifyCodeFragment getInstance(String mobile,String userName) {
		VerifyCodeFragment instance = new VerifyCodeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		bundle.putString("mobile", mobile);
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verifycode,null);
		editInput = (DEditText)view.findViewById(R.id.ACVerifyCode_EditInput);
		imgCross = (ImageView)view.findViewById(R.id.ACVerifyCode_imgCross);
		btnSubmit = (Button)view.findViewById(R.id.ACVerifyCode_btnSubmit);
		txtTel = (TextView)view.findViewById(R.id.ACVerifyCode_Tel);
		btnTimer = (Button)view.findViewById(R.id.ACVerifyCode_btnTimer);
		editInput.setbinderImg(imgCross);
		btnSubmit.setOnClickListener(clickListener);
		btnTimer.setOnClickListener(clickGetVerifyCodeAgain);
		return view;
	}

	/**
	 * Receives the Timer's messages so that button changes happen on the handler's looper thread
	 * rather than the Timer thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case _msgType_timer:
					btnTimer.setText(msg.obj.toString()+"秒");
					break;
				// Re-enables resend and drops the timer. Clearing mTimer is what later lets
				// startTimer and setViewEnable treat the countdown as over.
				case _msgType_timerOut:
					btnTimer.setEnabled(true);
					btnTimer.setText("重新获取验证码");
					mTimer.cancel();
					mTimer=null;
					break;
			}
		}
	};
	Timer mTimer;
	private final int _msgType_timer = 1;
	private final int _msgType_timerOut = 2;

	/**
	 * An empty or blank code shakes the field and gives it focus instead of sending. Otherwise the
	 * form is locked until the response arrives.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String verifyCode=editInput.getText().toString().trim();
			if (!StringUtils.isEmpty(verifyCode)) {
				setViewEnable(false);
				subVerifyCode(verifyCode);
			}else{
				editInput.setShakeAnimation();
				editInput.setFocus();
			}
		}
	};
	
	
	View.OnClickListener clickGetVerifyCodeAgain = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendMsg();
		}
	};


	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		initData();
	}



	private void initTitle(){
		getBasicTitle().setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("mobile",mobile);
				((LoginActivity)getActivity()).popFragment(VerifyCodeFragment.this,bundle);
			}
		});
	}

	/**
	 * Without arguments nothing is read and no countdown starts.
	 */
	private void initData(){
		if (getArguments()!=null) {
			userName=getArguments().getString("username");
			mobile=getArguments().getString("mobile");
			imei=mApp.getCurIMIE();
			txtTel.setText(mobile);
			startTimer();
		}
	}

	/**
	 * Sends username, mobile, imei and the code. On 2000 the ext string is parsed into the user
	 * passed to loginUser. On 1012 or 1015 a waiting screen opens with a smile image, and on 1013
	 * with a sad one. These paths leave the form disabled.
	 */
	private void subVerifyCode(String code) {
		HashMap<String, String> vParams= new HashMap<String, String>();
		vParams.put("username", userName);
		vParams.put("mobile",mobile);
		vParams.put("imei",imei);
		vParams.put("sms_code",code);
		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_verifyRegister(),
				new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int nStatus = response.getInt("code");
							switch(nStatus) {
								case 2000:
									UserPluginEntity user=JSONUtil.parse(response.getString("ext"),UserPluginEntity.class);
									((LoginActivity)getActivity()).loginUser(user);
									break;
								case 1012:
								case 1015:
									((LoginActivity)getActivity()).startWaitingActivity(response.getString("msg"), R.drawable.smile);
									break;
								case 1013:
									((LoginActivity)getActivity()).startWaitingActivity(response.getString("msg"), R.drawable.sad);
									break;
								// Any other code shows the server message, clears the input and
								// unlocks the form so the user can try again.
								default:
									showTip(response.getString("msg"));
									editInput.setText("");
									setViewEnable(true);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showTip("验证码发送失败，请重试");
							setViewEnable(true);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showTip(AppErrorUtils.getErrorDesc(error));
						setViewEnable(true);
					}
				});
	}
	

	
	private void showTip(String tip){
		Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Locks or unlocks every input while a request is pending.
	 */
	private void setViewEnable(boolean bEnable){
		editInput.setEnabled(bEnable);
		imgCross.setEnabled(bEnable);
		btnSubmit.setEnabled(bEnable);
		btnTimer.setEnabled(bEnable && mTimer == null); // not while the countdown runs
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer != null) { // the countdown ends with the screen
			mTimer.cancel();
			mTimer = null;
		}
	}

	
	/**
	 * Does nothing if a countdown already exists, so repeated calls never start two timers.
	 */
	private void startTimer(){
		if (mTimer==null) {
			mTimer = new Timer();
			btnTimer.setEnabled(false);
			mTimer.schedule(new TimerTask() {
				int i = 0;
				@Override
				public void run() {
					// The first tick comes at once: i becomes 1 and the button shows 59秒. The 60th
					// tick shows 0秒, and the 61st, about 60 s after the start, sends the timeout.
					if (i < 60) {
						i++;
						Message msg=new Message();
						msg.what=_msgType_timer;
						msg.obj=60-i;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(_msgType_timerOut);
					}
				}
			}, 0, 1000);
		}
	}



	/**
	 * The countdown is cancelled and cleared first, so the setViewEnable calls below see no timer.
	 * The form stays locked until the reply.
	 */
	private void sendMsg(){
		if (mTimer!=null) {
			mTimer.cancel();
			mTimer=null;
		}
		setViewEnable(false);
		if (getArguments()!=null) {
			HashMap<String, String> vParams= new HashMap<String, String>();
			vParams.put("username", userName);
			vParams.put("mobile",mobile);
			RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_getSmsCode(),
					new JSONObject(vParams),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// On 2200 the form is unlocked first, then startTimer disables
								// resend again for a fresh 60 seconds. Any other code unlocks the
								// form with no countdown, so resend can be pressed right away.
								if (response.getInt("code")==2200) {
									setViewEnable(true);
									startTimer();
								}else{
									showTip(response.getString("msg"));
									setViewEnable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showTip("验证码发送失败，请重试");
								setViewEnable(true);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showTip(AppErrorUtils.getErrorDesc(error));
							setViewEnable(true);
						}
					});
		}
	}
}
