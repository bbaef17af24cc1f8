/*
 * Nested container that swaps one child fragment at a time into FragmentRoot_Container through
 * getChildFragmentManager, so the children live and die with this fragment. Every swap uses the
 * same tag. The error view and the loading-failed view are pushed onto the back stack, so Back
 * returns to the previous child. setContent and setLoadingView replace the child without recording
 * history, and unlike the activity-level root, setContent passes the fragment on unchanged.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.lib.R;

public abstract class BaseRootGroupFragment extends BaseFragment {


    /**
     * One tag for every child, so clearBackFragment finds the child committed last.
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
        View view = inflater.inflate(R.layout.fragment_baseroot, null);

        return view;
    }

    protected void setContent(Fragment fragment) {
        // No arguments are added here; the caller supplies whatever the child needs.
        getChildFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, fragment,_TAG_RootFragment).commit();

    }

    protected void setErrorView(String tip){
        EmptyTipFragment emptyActivity = new EmptyTipFragment();
        Bundle lBundle=new Bundle();
        lBundle.putString("tip", tip);
        emptyActivity.setArguments(lBundle);
        // Added to the back stack, so pressing Back pops the error child and restores the previous
        // one.
        getChildFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, emptyActivity,_TAG_RootFragment).addToBackStack(null).commit();
    }

    protected void setLoadingFailedView(){
        // Recorded on the back stack like the error view, while setLoadingView below is not.
        getChildFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, new LoadingFragment(),_TAG_RootFragment).addToBackStack(null).commit();
    }


    protected void setLoadingView(){
        getChildFragmentManager().beginTransaction().replace(R.id.FragmentRoot_Container, new LoadingFragment(),_TAG_RootFragment).commit();
    }

    /**
     * Removes the current tagged child without touching the back stack, which leaves any pushed
     * entries in place.
     */
    protected void clearBackFragment(){
        Fragment back = getChildFragmentManager().findFragmentByTag(_TAG_RootFragment);
        if(back != null){
            getChildFragmentManager().beginTransaction().remove(back).commit();
        }
    }


}
