/*
 * Fragment base that inflates a fixed layout holding a plain ListView, a loading view and a tip
 * view, and keeps references to all three for subclasses. The loading view is toggled through
 * setLoadVisable, and the tip view is shown or hidden in place rather than added to the list.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.BaseLoadingView;
import com.xiaomi.d.aclient.lib.ui.widget.BaseTipView;

public abstract class BaseListViewFragment extends BaseFragment {

    protected ListView mListView;
    protected BaseLoadingView mLoadingView;
    protected BaseTipView mTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three fields stay null until this runs, so the helpers below must be called after
        // view creation.
        View v = inflater.inflate(R.layout.fragment_listview, null);
        mListView = (ListView) v.findViewById(R.id.BaseListView_list);
        mLoadingView = (BaseLoadingView) v.findViewById(R.id.RootFragment_BaseLoading);
        mTipView = (BaseTipView) v.findViewById(R.id.RootFragment_BaseTipView);
        return v;
    }

    /**
     * Switches only between GONE and VISIBLE; a loading view that is INVISIBLE is left unchanged
     * by either argument.
     */
    protected void setLoadVisable(boolean bVisible) {
        if (mLoadingView != null) {
            if (bVisible) {
                if (mLoadingView.getVisibility() == View.GONE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The tip view comes from the inflated layout, so this works only after onCreateView has set
     * mTipView.
     */
    protected void createTipView(String tip){

        mTipView.setVisibility(View.VISIBLE);
        mTipView.setTip(tip);

    }

    protected void removeTipView(){
        mTipView.setVisibility(View.GONE);
    }


}
