/*
 * Abstract base for the app's fragments. onCreate requires the host to implement
 * BackHandledInterface and copies an optional "plugin" JSON argument into pluginInfo. onStart
 * registers the fragment with the host so back and key events reach onBackPressed and
 * onKeyDownFragment. onActivityCreated runs the subclass's bindFragment only while a user is
 * logged in. The navigation helpers start child screens through an intent action that carries the
 * fragment class and the plugin info. Page statistics wrap resume and pause when getStateId is
 * non-empty, and onDestroy cancels the queued requests tagged with this fragment.
 */
package com.xiaomi.d.aclient.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.BasicTitle;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.utils.PluginNavigator;
import com.xiaomi.mobilestats.StatService;

public abstract class BaseFragment extends Fragment {

    protected AppContext mAppContext;
    private ProgressDialog mProgressDialog;
    protected BackHandledInterface mBackHandledInterface;

    /**
     * Never null; a parsed argument is deep-copied into this instance rather than replacing it.
     */
    protected PluginEntity pluginInfo = new PluginEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getActivity().getApplication();
        if (!(getActivity() instanceof BackHandledInterface)) {
            // Checked before any field is used, so a wrong host fails at creation rather than
            // later in onStart.
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
        if (getArguments() != null && getArguments().containsKey("plugin")) {
            PluginEntity info = JSONUtil.parse(getArguments().getString("plugin"), PluginEntity.class);
            if (info != null) {
                // If parsing fails and returns null, the default empty entity is kept.
                pluginInfo.deepCopy(info);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a logged-in user, bindFragment is skipped and this class does not retry it.
        if (bindFragmentFilter()) {
            bindFragment(savedInstanceState);
        }
    }

    /**
     * The default false lets the host activity pop the back stack or finish.
     */
    protected boolean onBackPressed() {
        return false;
    }

    protected boolean onKeyDownFragment(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each started fragment replaces the previous one, so the fragment started last receives
        // back and key events.
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * 只有存在当前登录用户时才执行绑定。
     */
    protected boolean bindFragmentFilter() {
        return (mAppContext != null && mAppContext.getCurLoginUser() != null);
    }

    protected abstract void bindFragment(Bundle savedInstanceState);

    protected void setTitle(String title) {
        if (getBasicTitle() != null) {
            getBasicTitle().setTitle(title);
        }
    }

    protected BasicTitle getBasicTitle() {
        // Requires the host to be a BaseActivity, otherwise the cast throws.
        return ((BaseActivity) getActivity()).getBasicTitle();
    }

    protected void bindIntercepDirectTouch() {
        if (getActivity() instanceof BaseActivityIntercepTouch) {
            ((BaseActivityIntercepTouch) getActivity()).bindIntercepDirectTouch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public ProgressDialog getProgressDialog() {
        // Created lazily once and reused; setCancelable(false) stops the user from dismissing it
        // with back.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
        }
        return mProgressDialog;
    }

    protected void startFragment(Class<?> fragmentCls, Bundle bundle) {
        // A request code of -1 means Android delivers no result for the started activity.
        startFragmentForResult(fragmentCls, bundle, -1);
    }

    protected void startFragmentForResult(Class<?> fragmentCls, Bundle bundle, int RequestCode) {
        Intent intent = new Intent();
        // Class.toString gives the "class " prefix plus the name, while the data URI below uses
        // the bare getName.
        intent.putExtra("fragment", fragmentCls.toString());
        // The bundle must be non-null, because addPluginInfo calls containsKey on it.
        addPluginInfo(bundle);
        intent.putExtras(bundle);
        intent.setAction("com.xiaomi.d.aclient.plugin.startPluginChild");
        intent.setData(Uri.parse("XMPlugin://" + fragmentCls.getName()));
        startActivityForResult(intent, RequestCode);
    }

    protected void startFragmentOrientaion(Class<?> fragmentCls, Bundle bundle) {
        startFragmentOrientaionForResult(fragmentCls, bundle, -1);
    }

    protected void startFragmentOrientaionForResult(Class<?> fragmentCls, Bundle bundle, int RequestCode) {
        this.startFragmentForResult(fragmentCls, bundle, RequestCode);
    }

    protected void startPlugin(String pluginId, Bundle bundle) {
        startPluginForResult(pluginId, bundle, null, -1);
    }

    protected void startPlugin(String pluginId, Bundle bundle, String path) {
        this.startPluginForResult(pluginId, bundle, path, -1);
    }

    protected void startPluginForResult(String pluginId, Bundle bundle, int RequestCode) {
        startPluginForResult(pluginId, bundle, null, RequestCode);
    }

    protected void startPluginForResult(String pluginId, Bundle bundle, String path, int RequestCode) {
        PluginNavigator.startPluginForResult(getActivity(), pluginId, bundle, path, RequestCode);
    }

    private void addPluginInfo(Bundle bundle) {
        if (!bundle.containsKey("plugin")) {
            // A "plugin" entry the caller already put in the bundle wins; otherwise this
            // fragment's plugin info is passed on, and the child's onCreate parses it.
            bundle.putString("plugin", JSONUtil.format(pluginInfo));
        }
    }

    protected boolean checkSession(GeneralResponse response) {
        boolean result = true;
        // Code 1011 triggers the host's reLogin and returns false so the caller can stop handling
        // the response; null and other codes return true.
        if (response != null && response.getCode() == 1011 && getActivity() instanceof BaseActivity) {
            LogUtils.writeLog(mAppContext, "relogIn：" + response.toString());
            ((BaseActivity) getActivity()).reLogin();
            result = false;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the default null id, no page statistics are recorded.
        if (!TextUtils.isEmpty(getStateId())) {
            StatService.onPageStart(getActivity(), this, getStateId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getStateId())) {
            StatService.onPageEnd(getActivity(), this, getStateId());
        }
    }

    protected String getStateId() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests queued with this fragment as their tag.
        RequestQueueManager.getInstance().getRequestQueue().cancelAll(this);
    }
}
