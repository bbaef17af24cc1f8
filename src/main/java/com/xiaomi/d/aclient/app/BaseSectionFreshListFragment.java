/*
 * Base for a pull-to-refresh sectioned list that builds its tip view in code. createTipView first
 * asks the subclass to refresh the list. If checkListEmpty then reports an empty list, the tip is
 * shown as a full-size footer; otherwise the tip text appears as a toast one second later.
 * setLoadFinished ends the pull-to-refresh state and hides the loading view, and the abstract
 * hooks supply loading, binding and the empty check.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.BaseLoadingView;
import com.xiaomi.d.aclient.lib.ui.widget.BaseTipView;
import com.xiaomi.d.aclient.lib.ui.widget.PullToRefreshSectionListView;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;

import java.util.HashMap;

public abstract class BaseSectionFreshListFragment extends BaseFragment {

    protected PullToRefreshSectionListView mListView;
    /**
     * Created once per fragment instance, so parameters that subclasses put here persist across
     * loads until they change them.
     */
    protected HashMap<String, String> m_vRequestParams = new HashMap<String, String>();
    protected LayoutInflater mLayoutInflater;

    protected BaseLoadingView mLoadingView;
    protected BaseTipView mTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_basesectionlist,null);
        mListView = (PullToRefreshSectionListView) v.findViewById(R.id.FragmentBaseDataList_list);
        mLoadingView = (BaseLoadingView) v.findViewById(R.id.RootFragment_BaseLoading);
        initTipView();
        return v;
    }

    protected void initTipView(){
        // Needs an attached activity; the 80 dp top padding is converted to pixels for the current
        // screen density.
        mTipView = new BaseTipView(getActivity());
        mTipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTipView.setPadding(0,DensityUtil.dip2px(getActivity(),80f),0,0);
    }

    protected void createTipView(final String tip){

        if(mListView != null){
            // Rebinds the list before the empty check, so checkListEmpty sees the current data.
            freshListView();

            if(checkListEmpty()&&mTipView!=null){

                // Removing first keeps the tip from being added as a second footer on repeated
                // calls.
                mListView.removeFooterView(mTipView);
                mTipView.setTip(tip);
                // A ListView footer takes AbsListView.LayoutParams, which replace the plain
                // ViewGroup params set in initTipView.
                mTipView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                mListView.addFooterView(mTipView,null,false);

            }else {
                // The Handler binds to the calling thread's looper, so this must run on a looper
                // thread such as the main thread. The activity is checked again after the 1000 ms
                // delay because the fragment may have been detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(),tip,Toast.LENGTH_SHORT).show();
                    }
                },1000);
            }

        }
    }

    /**
     * Same toggle as in the other list bases: only GONE and VISIBLE are swapped, and an INVISIBLE
     * view is left alone.
     */
    protected void setLoadVisable(boolean bVisible){
        if(mLoadingView!=null)
        {
            if(bVisible){
                if(mLoadingView.getVisibility()==View.GONE)
                    mLoadingView.setVisibility(View.VISIBLE);
            }
            else
            {
                if(mLoadingView.getVisibility()==View.VISIBLE)
                    mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the list was never created, which leaves the loading view unchanged too.
     */
    protected void setLoadFinished(){
        if(mListView != null){
            mListView.onRefreshComplete();
            setLoadVisable(false);
        }
    }

    protected void removeTipView(){
        if(mTipView!=null&&mListView!=null)
            mListView.removeFooterView(mTipView);
    }

    protected abstract void getDataFromNet();
    protected abstract void createListView();
    /**
     * Called at the start of createTipView, before checkListEmpty.
     */
    protected abstract void freshListView();
    /**
     * Deciding true here makes createTipView show a footer instead of a toast.
     */
    protected abstract boolean checkListEmpty();
    public abstract void  createDataAllNew();
}
