/*
 * Base for a sectioned pull-to-refresh list without paging. onCreateView inflates the shared
 * layout, finds the list and loading view, and builds a BaseTipView in code. onActivityCreated
 * turns off the list's shadow. The tip is added as a footer only while the list has none, and the
 * loading view is hidden through setLoadingDismiss. Subclasses supply loading, binding, refreshing
 * and the handling of result maps.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.BaseLoadingView;
import com.xiaomi.d.aclient.lib.ui.widget.BaseTipView;
import com.xiaomi.d.aclient.lib.ui.widget.PullToRefreshSectionListView;

import java.util.HashMap;

public abstract class BaseSectionListFragment extends BaseFragment {

    protected PullToRefreshSectionListView mListView;
    protected HashMap<String, String> m_vRequestParams = new HashMap<String, String>();
    protected LayoutInflater mLayoutInflater;

    protected BaseLoadingView baseLoadingView;

    /**
     * Typed as View but always created as a BaseTipView in initTipView, which the cast in
     * createTipView relies on.
     */
    protected View mTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_basesectionlist,null);
        mListView = (PullToRefreshSectionListView) v.findViewById(R.id.FragmentBaseDataList_list);
        baseLoadingView = (BaseLoadingView)v.findViewById(R.id.RootFragment_BaseLoading);
        initTipView();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if((this.getListView() != null)){
            // Uses the getListView defined below, which returns the pull-to-refresh list, so the
            // shadow is hidden only after view creation has set it.
            this.getListView().setShadowVisible(false);
        }
    }

    protected void initTipView(){
        mTipView = new BaseTipView(getActivity());
    }

    protected void createTipView(String message) {

        if (mTipView != null)
            ((BaseTipView)mTipView).setTip(message);
        // The tip is added only when the list has no footer, so a later call just updates the text
        // of the tip that is already attached.
        if ((mListView != null) && (mListView.getFooterViewsCount() == 0) ) {
            mListView.addFooterView(mTipView, null, false);
        }
    }

    protected void removeFootView() {
        if ((mListView != null))
            mListView.removeFooterView(mTipView);
    }

    /**
     * Hides the loading view only when it is VISIBLE; GONE and INVISIBLE views are left as they
     * are.
     */
    protected void setLoadingDismiss() {
        if (baseLoadingView != null &&baseLoadingView.getVisibility() == View.VISIBLE )
            baseLoadingView.setVisibility(View.GONE);
    }

    protected PullToRefreshSectionListView getListView(){
        return mListView;
    }

    protected abstract void getDataFromNet();
    protected abstract void createListView();
    protected abstract void refreshListView();
    /**
     * Receives the results as a string map, the same shape as m_vRequestParams.
     */
    public abstract void createDataAllNew(HashMap<String, String> vResultEntities);
}
