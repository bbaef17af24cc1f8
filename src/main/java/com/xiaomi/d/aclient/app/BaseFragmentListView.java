/*
 * Base list fragment. onCreateView inflates the shared list layout, finds the pull-to-refresh list
 * and the loading view, and builds a tip view. createTipView refreshes the list through the
 * subclass. If the subclass reports the list empty, the tip is shown as a non-selectable footer;
 * otherwise the tip is shown as a toast one second later.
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
import com.xiaomi.d.aclient.lib.ui.widget.PullToRefreshListView;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;

public abstract class BaseFragmentListView extends BaseFragment {

    protected PullToRefreshListView mListView;
    protected BaseTipView mTipView;
    protected BaseLoadingView mLoadingView;

    /**
     * Empty, so subclasses that need no login-gated binding do not have to implement it.
     */
    @Override
    protected void bindFragment(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_listview, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.BaseFreshListView_list);
        mLoadingView = (BaseLoadingView) view.findViewById(R.id.RootFragment_BaseLoading);
        mTipView = new BaseTipView(getActivity());
        mTipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The 80dp top padding pushes the tip text down inside the full-size footer.
        mTipView.setPadding(0, DensityUtil.dip2px(getActivity(), 80), 0, 0);
        return view;
    }

    protected void createTipView(final String tip) {
        if (mListView != null) {
            freshListView();
            if (checkListEmpty() && mTipView != null) {
                // Removed before being added so that repeated calls never stack duplicate footers.
                mListView.removeFooterView(mTipView);
                mTipView.setTip(tip);
                // List children use AbsListView.LayoutParams, so the ViewGroup params set in
                // onCreateView are replaced before the view is added.
                mTipView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListView.addFooterView(mTipView, null, false);
            } else {
                // After the 1000 ms delay the fragment may already be detached, which is why
                // getActivity is checked before the toast.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }
        }
    }

    protected abstract boolean checkListEmpty();

    protected abstract void createListView();

    protected abstract void freshListView();

    protected void setLoadVisable(boolean bVisible) {
        if (mLoadingView != null) {
            if (bVisible) {
                // Visibility changes only between GONE and VISIBLE; a view set to INVISIBLE is
                // left as it is.
                if (mLoadingView.getVisibility() == View.GONE) mLoadingView.setVisibility(View.VISIBLE);
            } else {
                if (mLoadingView.getVisibility() == View.VISIBLE) mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    protected void removeTipView() {
        if (mTipView != null && mListView != null)
            mListView.removeFooterView(mTipView);
    }


}
