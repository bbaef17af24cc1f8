/*
 * Adds paging to the refreshable list. After the parent builds the view, a scroll listener is
 * installed and a footer is inflated. When scrolling changes state at the last row and the
 * subclass's checkloadMore allows it, loadDatas(3) runs. loadDatas accepts actions 1, 2 or 3 while
 * the network is connected, tags the list with the action, advances the page index and calls
 * loadPagerData. setLoadMore and removeLoadMore add and remove the footer.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.xiaomi.d.aclient.lib.R;

public abstract class BaseFreshMoreListFragment extends BaseFreshListFragment {

    protected View mListViewFooter;
    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1;
     * nothing in this class resets it.
     */
    protected int mCurPagerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, because that call assigns mListView.
        setListMoewListener();
        createFooterView(inflater);
        return view;
    }

    protected void createFooterView(LayoutInflater inflater) {
        mListViewFooter = inflater.inflate(R.layout.listview_footer, null);
    }

    protected void setListMoewListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards to the pull-to-refresh list, because this listener replaces any it had
                // installed.
                mListView.onScrollStateChanged(view, scrollState);
                boolean bScrollEnd = false;
                try {
                    // getCount includes headers and footers: with a count of 20, a last visible
                    // position of 19 counts as the end.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        bScrollEnd = true;
                    }
                } catch (Exception e) {
                }
                if (bScrollEnd && checkloadMore()) { // the subclass says whether another page may load
                    loadDatas(3);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    protected void loadDatas(Object action) {
        boolean isInit = false;
        boolean isRefresh = false;
        // equals compares against a boxed Integer, so a Long such as 1L matches neither branch and
        // nothing loads.
        if (action.equals(1))
            isInit = true;
        if (action.equals(2) || action.equals(3))
            isRefresh = true;
        // Offline, or with any other action, nothing happens and the page index is unchanged.
        if ((isInit || isRefresh) && mAppContext.isNetworkConnected()) {
            // The tag lets the subclass tell an initial load, a refresh and a load-more apart when
            // the page arrives.
            mListView.setTag(action);
            mCurPagerIndex++;
            loadPagerData(mCurPagerIndex);
        }
    }

    protected abstract void loadPagerData(int pageIndex);

    protected abstract boolean checkloadMore();

    protected void setLoadMore() {
        if (mListViewFooter != null && mListView != null) {
            // Removed first so that repeated calls keep a single footer.
            mListView.removeFooterView(mListViewFooter);
            mListView.addFooterView(mListViewFooter);
        }
    }

    protected void removeLoadMore() {
        if (mListViewFooter != null)
            mListView.removeFooterView(mListViewFooter);
    }

}
