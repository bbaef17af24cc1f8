/*
 * Hosts a plugin as a fragment. Once a complete PluginEnv is installed, the activity's assets,
 * resources, class loader and theme are swapped for the plugin's. onCreate recovers the current
 * PluginEntity from saved state, intent extras or the application's stored plugin info. Subclasses
 * then call installPlugin, which builds the environment through PluginEnvFactory, loads the root
 * fragment class with the plugin class loader and places it in android.R.id.primary, or shows a
 * tip fragment on failure. The entity is written back to the application on each resume and saved
 * with the login user, so a recreated activity restarts the task from the splash screen.
 */
package com.xiaomi.d.aclient.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseActivityIntercepTouch;
import com.xiaomi.d.aclient.app.EmptyTipFragment;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugins.PluginSetting;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginEnv;
import com.xiaomi.d.aclient.ui.activity.SplashActivity;

public class BasePluginActivity extends BaseActivityIntercepTouch {

    protected PluginEnv mPluginEnv;

    protected MainApplication mainApp;

    /**
     * Compared with getTitle_status in initTitle. Any other status value shows the title.
     */
    private static int NOTITLE = 1;//1不显示title，0显示

    /**
     * On the normal onCreate path this is never null afterwards. It is filled from extras or
     * copied from the application's plugin info.
     */
    protected PluginEntity curPluginItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainApp = (MainApplication) getApplication();
        // Both keys must be present to restore. super gets null, so no saved fragments are
        // recreated before the task is restarted.
        if (savedInstanceState != null && savedInstanceState.containsKey("curLoginUser")
                && savedInstanceState.containsKey("plugin")) {
            super.onCreate(null);

            UserEntity loginUser = JSONUtil.parse(
                    savedInstanceState.getString("curLoginUser"),
                    UserEntity.class);
            // The saved user is logged back into mAppContext before the task is relaunched.
            mAppContext.loginUser(loginUser);

            curPluginItem = JSONUtil.parse(savedInstanceState.getString("plugin"),
                    PluginEntity.class);

            // Returns before setContentView. A subclass's following installPlugin call still runs,
            // but the fragment and tip steps do nothing because isFinishing is now true.
            reLaunch();
            return;
        }

        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("plugin"))
                curPluginItem = JSONUtil.parse(bundle.getString("plugin"), PluginEntity.class);
        }

        // An entity that is missing or has no plugin_id is filled by deepCopy from the
        // application's current plugin info.
        if (curPluginItem == null || TextUtils.isEmpty(curPluginItem.getPlugin_id())) {
            if (curPluginItem == null)
                curPluginItem = new PluginEntity();
            curPluginItem.deepCopy(mainApp.getPluginInfo());
        }

        // mPluginEnv is still null here, so the root layout and title inflate with the host's
        // resources. initTitle reads curPluginItem, so it must be set first.
        setContentView(R.layout.activity_plugin_root);
        initBasicTitle();
        setTranslucentStatusBar();
    }

    @Override
    protected void onResume() {
        // Written before super.onResume so the application's plugin info matches this activity. A
        // later activity started without a plugin extra copies it in onCreate.
        mainApp.setPluginInfo(curPluginItem);
        super.onResume();
    }

    /**
     * Clears the whole task, opens SplashActivity with no transition, then finishes this activity.
     */
    protected void reLaunch() {
        Intent i = new Intent(this, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    protected boolean finishWhenCrashed() {
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        // Every non-fragment tag goes to the plugin inflater factory. When no complete environment
        // exists, null is returned and default inflation handles the tag.
        if (!"fragment".equals(name)) {
            // plugin env
            PluginEnv env = getRunEnv();
            if (env == null)
                view = null;
            else
                view = env.pluginLayoutInflaterFactory.onCreateView(name, context, attrs);
        }
        else
            view = super.onCreateView(name, context, attrs);
        return view;
    }

    /**
     * The entity is stored before the environment is built, so getRunEnv and createBundle see it.
     * On failure a tip says the feature is unavailable.
     */
    protected void installPlugin(PluginEntity plugin) {
        curPluginItem = plugin;
        if (installPluginEnv(plugin))
            installPluginFragment();
        else
            setTipFragment("该功能暂不可用");
    }

    /**
     * A null result leaves mPluginEnv null, so the resource and class overrides keep returning
     * host objects.
     */
    private boolean installPluginEnv(PluginEntity pluginEntity) {
        mPluginEnv = PluginEnvFactory
                .getPluginRunEnv(this, pluginEntity);
        return mPluginEnv != null;
    }

    private void installPluginFragment() {
        try {
            // not finishing
            if (!isFinishing()) {
                // The host part of the intent's data URI, when present, names the fragment class.
                // Otherwise the plugin's root class is used.
                String fragClass = getFragmentClass();
                if (StringUtils.isEmpty(fragClass))
                    fragClass = curPluginItem.getRoot();
                // getClassLoader returns the plugin loader once the environment is complete, so
                // plugin classes resolve here. Any load, cast or instantiation failure lands in
                // the catch and shows the default tip.
                Class<? extends Fragment> fragmentClass = getClassLoader().loadClass(fragClass).asSubclass(Fragment.class);
                Fragment fg = fragmentClass.newInstance();
                fg.setArguments(createBundle());

                FragmentTransaction trancation = getSupportFragmentManager().beginTransaction();
                // Unlike the tip fragment's commitAllowingStateLoss, commit throws if state was
                // already saved, and that exception is also caught below.
                trancation.replace(android.R.id.primary,  fg).commit();

                // The plugin id is recorded as the last plugin only after the fragment transaction
                // has been committed.
                DConfig.Preference.setStringPref(this, PluginSetting._LastPluginID, curPluginItem.getPlugin_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setTipFragment("");
        }
    }

   protected String getFragmentClass(){
       String url = null;
       Intent itt = getIntent();
       if (itt != null) {
           Uri uri = itt.getData();
           if (uri != null) {
               url = uri.getHost();
           }
       }
       return url;

   }
    /**
     * Intent extras are copied first, so the right, plugin_id and plugin entries override
     * same-named extras.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null)
            bundle.putAll(getIntent().getExtras());
        bundle.putString("right", curPluginItem.getRight());
        bundle.putString("plugin_id", curPluginItem.getPlugin_id());
        bundle.putString("plugin", JSONUtil.format(curPluginItem));
        return bundle;
    }

    /**
     * Returns the environment only when assets, class loader, resources and theme are all present.
     * A partial environment counts as none, so all four overrides fall back to the host together.
     */
    protected PluginEnv getRunEnv() {
        if (curPluginItem == null)
            return null;

        PluginEnv pluginEnv = mPluginEnv;
        if (pluginEnv == null || pluginEnv.getPlugInAsset() == null
                || pluginEnv.getPlugInClassLoader() == null
                || pluginEnv.getPlugInRes() == null || pluginEnv.getPlugInTheme() == null) {
            return null;
        }
        return pluginEnv;
    }

    @Override
    protected void initBasicTitle() {
        super.initBasicTitle();
        mBasicTitle.setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTitle();
    }

    /**
     * A null entity shows an error title. A status equal to NOTITLE hides the bar, and any other
     * value shows the plugin's title.
     */
    private void initTitle() {
        if (curPluginItem != null) {
            if (curPluginItem.getTitle_status() == NOTITLE) {
                mBasicTitle.setVisibility(View.GONE);
            } else {
                setTitle(curPluginItem.getTitle());
            }
        } else {
            setTitle("出错了！");
        }

    }

    protected void setTitle(String title) {
        mBasicTitle.setTitle(title);
    }

    /**
     * An empty tip falls back to a default text. commitAllowingStateLoss lets this run even after
     * state was saved, for example from the catch in installPluginFragment.
     */
    protected void setTipFragment(String tip) {
        // not finishing
        if (!isFinishing()) {
            String tipContent = StringUtils.isEmpty(tip) ? "该功能暂未开放" : tip;
            EmptyTipFragment emptyTipFragment = EmptyTipFragment.newInstance(tipContent);

            FragmentTransaction trancation = getSupportFragmentManager().beginTransaction();
            trancation.replace(android.R.id.primary, emptyTipFragment).commitAllowingStateLoss();
        }
    }

    /**
     * This override and the next three resolve assets, resources, classes and theme from the
     * plugin whenever getRunEnv returns an environment, and from the host otherwise.
     */
    @Override
    public AssetManager getAssets() {
        return (getRunEnv() == null) ? super.getAssets() : getRunEnv()
                .getPlugInAsset();
    }

    @Override
    public Resources getResources() {
        return (getRunEnv() == null) ? super.getResources() : getRunEnv()
                .getPlugInRes();
    }

    @Override
    public ClassLoader getClassLoader() {
        return (getRunEnv() == null) ? super.getClassLoader() : getRunEnv()
                .getPlugInClassLoader();
    }

    @Override
    public Resources.Theme getTheme() {
        return (getRunEnv() != null) ? getRunEnv().getPlugInTheme() : super.getTheme();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both entries must be present for onCreate to take the restore path.
        outState.putString("plugin", JSONUtil.format(curPluginItem));
        outState.putString("curLoginUser", JSONUtil.format(mainApp.getCurLoginUser()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // pass-through
        Fragment fg = getSupportFragmentManager().findFragmentById(android.R.id.primary);
        // The fragment currently in android.R.id.primary receives every result with its request
        // code unchanged.
        if (fg != null) {
            fg.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
