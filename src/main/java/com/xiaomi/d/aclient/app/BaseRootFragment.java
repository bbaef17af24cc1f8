/*
 * Container fragment that shows one fragment at a time inside FragmentRoot_Container, using the
 * activity-level fragment manager from getFragmentManager. Every swap uses the same tag and none
 * is added to the back stack, so each call replaces the previous content and clearBackFragment can
 * find it by tag. setContent passes the inherited pluginInfo, formatted as JSON, to the content
 * fragment under the "plugin" argument. Commits are asynchronous.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;

public abstract class BaseRootFragment extends BaseFragment {


    /**
     * Shared by every replace below, so findFragmentByTag returns whichever fragment was committed
     * last.
     */
    protected final String _TAG_RootFragment="BaseRootFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void setContentView() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The returned layout must contain FragmentRoot_Container, because every transaction here
        // targets that id.
        View view = inflater.inflate(R.layout.fragment_baseroot, null);

        return view;
    }

    protected void setContent(Fragment fragment) {

        // Keeps any arguments the caller already set and only adds "plugin". Because setArguments
        // is called on it, the fragment should be a new instance that has not been added yet.
        Bundle bundle = fragment.getArguments();
        if(bundle == null){
            bundle = new Bundle();
        }

        bundle.putString("plugin", JSONUtil.format(pluginInfo));
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, fragment,_TAG_RootFragment).commit();

    }

    protected void setErrorView(String tip){
        // The tip text reaches EmptyTipFragment through its "tip" argument.
        EmptyTipFragment emptyActivity = new EmptyTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        emptyActivity.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, emptyActivity,_TAG_RootFragment).commit();
    }

    /**
     * Commits the same LoadingFragment replacement as setLoadingView.
     */
    protected void setLoadingFailedView(){
        getFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, new LoadingFragment(),_TAG_RootFragment).commit();
    }


    protected void setLoadingView(){
        getFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, new LoadingFragment(),_TAG_RootFragment).commit();
    }

    /**
     * Removes whatever fragment currently holds the shared tag and leaves the container empty;
     * when nothing holds it, no transaction is made.
     */
    protected void clearBackFragment(){
        Fragment back = getFragmentManager().findFragmentByTag(_TAG_RootFragment);
        if(back != null){
            getFragmentManager().beginTransaction().remove(back).commit();
        }
    }


}
