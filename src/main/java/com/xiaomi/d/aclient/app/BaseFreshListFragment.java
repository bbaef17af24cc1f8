/*
 * Base pull-to-refresh list fragment with the same view setup and tip handling as
 * BaseFragmentListView. Every public step first checks getActivity, so calls that arrive after the
 * fragment is detached do nothing. setLoadFinished ends the pull-refresh indicator and hides the
 * loading view in one call, and it is meant for use when a load completes.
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

public abstract class BaseFreshListFragment extends BaseFragment {
    protected PullToRefreshListView mListView;
    protected BaseTipView mTipView;
    protected BaseLoadingView mLoadingView;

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
        mTipView.setPadding(0, DensityUtil.dip2px(getActivity(), 80), 0, 0);
        return view;
    }

    protected void createTipView(final String tip) {
        // Checking getActivity stops an asynchronous callback that arrives after detach from
        // touching views or the subclass.
        if (getActivity() != null && mListView != null) {
            freshListView();
            if (checkListEmpty() && mTipView != null) {
                // Removed first so that a second call replaces the tip footer instead of adding
                // another one.
                mListView.removeFooterView(mTipView);
                mTipView.setTip(tip);
                mTipView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListView.addFooterView(mTipView, null, false);
            } else {
                // The toast is delayed by 1000 ms, and the fragment is checked again before it is
                // shown.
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
        if (getActivity() != null && mLoadingView != null) {
            if (bVisible) {
                // Only GONE becomes VISIBLE and only VISIBLE becomes GONE; INVISIBLE is never
                // changed.
                if (mLoadingView.getVisibility() == View.GONE) mLoadingView.setVisibility(View.VISIBLE);
            } else {
                if (mLoadingView.getVisibility() == View.VISIBLE) mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    protected void setLoadFinished() {
        if (getActivity() != null && mListView != null) {
            // Ends the pull-refresh indicator first and then hides the loading view.
            mListView.onRefreshComplete();
            setLoadVisable(false);
        }
    }

    protected void removeTipView() {
        if (getActivity() != null && mTipView != null && mListView != null)
            mListView.removeFooterView(mTipView);
    }


}
