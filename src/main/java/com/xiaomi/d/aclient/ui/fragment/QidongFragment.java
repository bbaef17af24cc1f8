/*
 * Runs the startup screen: it checks the app version against the server, then either offers an
 * update or goes on to automatic login, while a daily tip is fetched in parallel and animated in.
 * onActivityCreated fires the version request (getInfoFromNet → checkVersion) and the tip request
 * (showMotoWord) at the same time. On a newer server version, checkVersion opens the update
 * dialog. Otherwise autoLogin fetches the user's plugins, getMiuiPlugin may add one more, and
 * LoginActivity.loginUser finishes the chain. If the version or tip request fails, setNetError
 * dims the screen and shows a refresh button that restarts both requests.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseFragment;
import com.xiaomi.d.aclient.entity.AppVersion;
import com.xiaomi.d.aclient.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.entity.PluginMiui;
import com.xiaomi.d.aclient.entity.UserPluginEntity;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;
import com.xiaomi.d.aclient.lib.utils.FloderUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.widget.DAnimationUtils;
import com.xiaomi.mobilestats.StatService;

import java.util.HashMap;

import org.json.JSONObject;

public class QidongFragment extends BaseFragment {

	/**
	 * Its alpha marks the network state: 1 while requests run, 0.5 after setNetError.
	 */
	RelativeLayout backContainer;
	Button btnRefresh;
	View logoContainer_MI,logoContainer_Tip;
	ImageView imgTip;
	TextView txtTip;
	/**
	 * Also passed as the event tag to StatService when a tip loads.
	 */
	private final String TAG= "QidongFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view's layout params come from the fragment's
		// container rather than the XML.
		View view = inflater.inflate(R.layout.qidong, null);
		backContainer = (RelativeLayout)view.findViewById(R.id.QidongContainer);
		btnRefresh = (Button)view.findViewById(R.id.Qidong_BtnRefresh);
		logoContainer_MI = view.findViewById(R.id.Qidong_D_LOGO_Mi);
		logoContainer_Tip = view.findViewById(R.id.Qidong_D_LOGO_Tip);
		
		imgTip = (ImageView)view.findViewById(R.id.Qidong_D_Tip);
		txtTip = (TextView)view.findViewById(R.id.Qidong_D_Txt_Tip);
		// Loads the custom font from the app assets on each view creation; only the tip text uses
		// it.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DFont.ttf");
		txtTip.setTypeface(tf);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both requests start here without waiting for each other, and both share setNetError on
		// failure.
		getInfoFromNet();
		showMotoWord();
	}



	@Override
	protected void bindFragment(Bundle savedInstanceState) {
	}


	/**
	 * Resets what setNetError changed, so a retry starts from the normal look.
	 */
	private void getInfoFromNet(){
		backContainer.setAlpha(1f);
		btnRefresh.setVisibility(View.GONE);
		checkVersion();
	}

	/**
	 * The device's digital sign is sent as "imei"; the response is parsed into ResponsItem, whose
	 * ext holds the server's AppVersion.
	 */
	private void checkVersion(){
		HashMap<String, String> vParams= new HashMap<String, String>();
		vParams.put("imei", mAppContext.getDigitalSign());
		RequestQueueManager.getInstance().postJsonRequest(this,
				GlobalUrl.getUrl_checkUpdate(), new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.printLog(response.toString());
				ResponsItem responsItem=JSONUtil.parse(response.toString(), ResponsItem.class);
				try {
					// Only code 2302 continues startup. Any other code shows the code and message
					// in a toast and then falls through to finish the activity.
					if (responsItem.getCode()==2302) {
						AppVersion netVersion = responsItem.getExt();
						PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
						int localVersionCode = info.versionCode;
						int netVersionCode = netVersion.getVersion_code();
						if (localVersionCode<netVersionCode) {
							showUpateDialog(netVersion);
						}else{
							autoLogin();
						}
						// Returning here skips the finish() below. An exception thrown above, such
						// as a null response item or version, is caught and also ends in finish().
						return;
					}else{
						Toast.makeText(getActivity(), "版本信息获取失败："+"  "+responsItem.getCode()+"   "+responsItem.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// Finishes the activity for any non-2302 code or any exception in the block above.
				getActivity().finish();
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setNetError();
			}
		});
	}

	/**
	 * The APK path is fixed to "DAPP.apk" under the SD card's Download folder, which is created
	 * first if absent.
	 */
	private void showUpateDialog(AppVersion netVersion){
		String downPath=mAppContext.getSDCardPath()+"/Download/";
		FloderUtils.checkOrCreateFolder(downPath);
		String localName = downPath + "DAPP.apk";
		UpdateAPPDialog dialog = UpdateAPPDialog.getInstance(localName, netVersion, mAppContext.getDigitalSign());
		dialog.setTitle(R.drawable.icon_update_white, "发现新版本");
		dialog.show(getFragmentManager(),"dialog");
	}

	/**
	 * When checkSession on the app context fails, no request is sent and the user goes straight to
	 * the login fragment. Otherwise the plugin list is fetched, and code 2401 passes it on to
	 * getMiuiPlugin.
	 */
	protected void autoLogin() {
		if(mAppContext.checkSession()) {
			HashMap<String, String> vParams = new HashMap<String, String>();
			vParams.put("imei", mAppContext.getDigitalSign());
			RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_getPlugin(),
					new JSONObject(vParams),
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LoginResult result=JSONUtil.parse(response.toString(), LoginResult.class);
					if (result.getCode() == 2401) {
						getMiuiPlugin(result.getExt());
					} else {
						// Login is required when this fragment's checkSession rejects the result
						// or the code is 1013, 1017, 1007 or 1015. Any other non-2401 code shows
						// the server message and closes the activity.
						if(!checkSession(result) || result.getCode() == 1013 ||
								result.getCode() == 1017 ||
								result.getCode() == 1007 ||
								result.getCode() == 1015) {
							((LoginActivity) getActivity()).startLoginFragment();
						} else {
							Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					setNetError();
				}
			});
		}else{
			((LoginActivity) getActivity()).startLoginFragment();
		}
	}

	/**
	 * Asks for one extra plugin and, when the server returns code 0 with isshow "YES" in any
	 * letter case, appends it to the data of the first plugin group. loginUser is called with ext
	 * on success, on any other code and on network error alike, so login never waits on this
	 * request.
	 */
	private void getMiuiPlugin(final UserPluginEntity ext){
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("imei", mAppContext.getDigitalSign());
		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_getPlugin_Miui(),
				new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MiuiResult result=JSONUtil.parse(response.toString(), MiuiResult.class);
						if (result!=null && result.getCode() == 0) {
							PluginMiui item=result.getExt();
							try {
								// A null item or isshow, or an empty plugin list, throws here and
								// is swallowed by the catch.
								if (item.getIsshow().equalsIgnoreCase("YES")) {
									((PluginGroupEntity) ext.getPlugin().get(0)).getData().add(item.getMiui_plugin());
								}
							} catch (Exception e) {
								// the plugin is left out; login goes on below, once
							}
						}
						// 获取Miui插件出错时也继续登录
						((LoginActivity) getActivity()).loginUser(ext);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						((LoginActivity) getActivity()).loginUser(ext);
					}
				});
	}
	
	/**
	 * Can run twice if both the version and the tip request fail. Each run sets a new click
	 * listener that replaces the old one.
	 */
	protected void setNetError() {
		backContainer.setAlpha(0.5f);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_zoom_in));
		// A retry reruns the tip request as well, because the tip failing also leads here.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMotoWord();
				getInfoFromNet();
			}
		});
	}


	/**
	 * Only code 2801 with a non-null parsed result shows the tip. Other codes do nothing, and a
	 * network error shows the refresh button.
	 */
	private void showMotoWord(){
		HashMap<String, Object> vParams = new HashMap<String, Object>();
		vParams.put("imei", mAppContext.getDigitalSign());
		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getDayTip(),
				new JSONObject(vParams),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						TipResult tipResult=JSONUtil.parse(response.toString(), TipResult.class);
						if (tipResult!=null) {
							// The txtTip check skips the animation when the view fields are not
							// set. Any exception from it or from the stats call is ignored.
							if (tipResult.getCode() == 2801) {
								if (txtTip!=null) {
									try {
										setTipTextShow(tipResult.getExt());
										// 用于统计自定义事件
										StatService.onEvent(getActivity(), TAG, "下载每日一言成功");
									} catch (Exception e) {}
								}
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						setNetError();
					}
				});
	}
	
	
	/**
	 * Skipped while the fragment is being removed or is detached, since both animations need the
	 * views and the activity.
	 */
	private void setTipTextShow(final String tip){
		if (!isRemoving() && !isDetached() && logoContainer_MI!=null && logoContainer_Tip!=null) {
			// The logo block moves by -30 dp, converted to pixels, over 500 ms. setFillAfter keeps
			// it there after the animation ends.
			Animation ani=DAnimationUtils.getTransformation(500, 0, 0, 0, DensityUtil.dip2px(getActivity(), -30));
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The tip text is set and faded in over 200 ms only after the logo has moved,
					// so the text appears in the space that frees up.
					if (txtTip!=null) {
						txtTip.setText(tip);
						txtTip.setVisibility(View.VISIBLE);
						Animation imgAni = AnimationUtils.loadAnimation(getActivity(), R.anim.appear);
						imgAni.setDuration(200);
						imgAni.setFillAfter(true);
						txtTip.startAnimation(imgAni);

					}
				}

			});
			ani.setFillAfter(true);
			logoContainer_MI.startAnimation(ani);
			
			
			// Runs alongside the logo animation but moves 10 dp further (-40 dp), keeping the tip
			// block clear of the raised logo.
			Animation aniTip=DAnimationUtils.getTransformation(500, 0, 0, 0, DensityUtil.dip2px(getActivity(), -40));
			aniTip.setFillAfter(true);
			logoContainer_Tip.startAnimation(aniTip);
		}
	}


	@Override
	protected String getStateId() {
		return "QidongFragment";
	}

	/**
	 * Typed wrappers for the four responses. JSONUtil fills the code and message inherited from
	 * GeneralResponse, and ext holds each request's own payload.
	 */
	public static class ResponsItem extends GeneralResponse {
		private AppVersion ext;

		public AppVersion getExt() {
			return ext;
		}

		public void setExt(AppVersion ext) {
			this.ext = ext;
		}
	}

	static class LoginResult extends GeneralResponse {
		private UserPluginEntity ext;

		public UserPluginEntity getExt() {
			return ext;
		}

		public void setExt(UserPluginEntity ext) {
			this.ext = ext;
		}
	}

	static class MiuiResult extends GeneralResponse {
		private PluginMiui ext;

		public PluginMiui getExt() {
			return ext;
		}

		public void setExt(PluginMiui ext) {
			this.ext = ext;
		}
	}

	/**
	 * The daily tip arrives as a plain string in ext.
	 */
	static class TipResult extends GeneralResponse {
		String ext;

		public String getExt() {
			return ext;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}
	}
}
