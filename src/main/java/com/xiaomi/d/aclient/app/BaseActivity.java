/*
 * Base activity for the app's screens, sitting between the system, the current fragment and the
 * fragment back stack. On creation it registers a receiver that finishes the activity when the
 * global finish broadcast arrives, and it unregisters it on destroy. Each BaseFragment reports
 * itself through setSelectedFragment when it starts, so back presses and key events reach that
 * fragment first, then the fragment back stack, then the default activity behaviour. Every resume
 * checks the session and calls the reLogin hook when the check fails; keyboard, title-bar and
 * translucent status-bar helpers complete the class.
 */
package com.xiaomi.d.aclient.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.BasicTitle;
import com.xiaomi.d.aclient.lib.utils.ArrayUtils;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;
import com.xiaomi.d.aclient.lib.utils.SystemBarTintManager;

public class BaseActivity extends FragmentActivity implements BackHandledInterface {

    protected AppContext mAppContext;
    private FinishAllReceiver mFinishAllReceiver;
    /**
     * The most recently started fragment, set by BaseFragment.onStart through setSelectedFragment;
     * it gets the first chance at back and key events.
     */
    private BaseFragment mBackFragment;
    protected BasicTitle mBasicTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (AppContext) getApplication();
        mFinishAllReceiver = new FinishAllReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.d.aclient.global.finishaty");
        // Registered on every creation and matched by the unregister in onDestroy, so one
        // broadcast with this action finishes every live instance at once.
        registerReceiver(mFinishAllReceiver, filter);
        //此处不加上此段代码 则不加载插件
        if (savedInstanceState != null && ArrayUtils.checkArrayEmpty(mAppContext.getAllSyncPlugins())) {
            // Runs only for an instance rebuilt from saved state whose plugin list checkArrayEmpty
            // reports as empty.
            mAppContext.updatePluginNet();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishAllReceiver != null) unregisterReceiver(mFinishAllReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment returns true to consume the key; otherwise the activity's default handling
        // runs.
        if (mBackFragment != null && mBackFragment.onKeyDownFragment(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, 0);
    }

    protected void initBasicTitle() {
        mBasicTitle = (BasicTitle) findViewById(R.id.BasicTitle_root);
        if (mBasicTitle != null) {
            // The cast requires the title's parent to be a LinearLayout, otherwise a
            // ClassCastException is thrown.
            LinearLayout.LayoutParams basetitleParams = (LinearLayout.LayoutParams) mBasicTitle.getLayoutParams();
            // 72dp of height with 32dp of top padding leaves 40dp for the title content below the
            // status bar area.
            basetitleParams.height = DensityUtil.dip2px(72);
            mBasicTitle.setLayoutParams(basetitleParams);
            mBasicTitle.setPadding(0, DensityUtil.dip2px(32), 0, 0);
        }
    }

    public BasicTitle getBasicTitle() {
        return mBasicTitle;
    }

    class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xiaomi.d.aclient.global.finishaty")) {
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is checked on every resume, including a return from another screen.
        checkSession();
    }

    public void checkSession() {
        if (!mAppContext.checkSession()) {
            reLogin();
        }
    }

    /**
     * Empty hook for subclasses; BaseFragment.checkSession also calls it when a response carries
     * code 1011.
     */
    protected void reLogin() {

    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBackFragment = selectedFragment;
    }

    public void setTranslucentStatusBar(boolean barDarkMode) {
        // Below SDK 19, where the translucent status flag is missing, the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View decorView = getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
            // Requires setContentView to have run first, otherwise the content view has no child
            // and this throws.
            contentView.getChildAt(0).setFitsSystemWindows(false);

            SystemBarTintManager mSystemBarTintManager = new SystemBarTintManager(this);
            mSystemBarTintManager.setStatusBarDarkMode(barDarkMode, this);
        }
    }

    public void setTranslucentStatusBar() {
        setTranslucentStatusBar(false);
    }

    @Override
    public void onBackPressed() {
        try {
            // A fragment returning true from onBackPressed consumes the press; a null fragment or
            // false falls through to go2Back.
            if (mBackFragment == null || !mBackFragment.onBackPressed()) {
                go2Back();
            }
        } catch (AbstractMethodError e) {
            // If the call to the fragment's onBackPressed throws AbstractMethodError, the press is
            // handled as unconsumed.
            go2Back();
        }
    }

    private void go2Back() {
        // A non-empty fragment back stack is popped one entry at a time; only an empty stack
        // leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }

    }
}
