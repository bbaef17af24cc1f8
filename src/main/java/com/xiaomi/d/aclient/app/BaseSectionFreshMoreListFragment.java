/*
 * Adds paging to the refreshable section list. A scroll listener watches for the list coming to
 * rest on its last row and, if checkloadMore agrees, calls loadDatas(3). loadDatas accepts types 1
 * to 3, records the type as the list's tag, increments mCurPagerIndex and asks the subclass for
 * that page. setLoadMore and removeLoadMore attach and detach a footer inflated from
 * listview_footer.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.xiaomi.d.aclient.lib.R;

public abstract class BaseSectionFreshMoreListFragment extends BaseSectionFreshListFragment {

    protected View mListViewFooter;
    /**
     * Starts at 0 and only grows here. The first accepted loadDatas call requests page 1, and
     * nothing in this class resets it.
     */
    protected int mCurPagerIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // super must run first, because it assigns mListView and the scroll listener is set on it.
        View v = super.onCreateView(inflater,container,savedInstanceState);
        setListMoewListener();
        createFooterView(inflater);
        return v;
    }


    protected void createFooterView(LayoutInflater inflater){
        mListViewFooter = inflater.inflate(R.layout.listview_footer,null);
    }


    protected void setListMoewListener(){
        // Replaces the list's scroll listener but forwards each callback to mListView's own
        // handlers, so it still receives scroll events.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListView.onScrollStateChanged(view, scrollState);
                boolean bScrollEnd=false;
                try {
                    // With 20 rows, the end is reached when the last visible position is 19. Any
                    // exception from these calls is swallowed, and the end is then treated as not
                    // reached.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        bScrollEnd = true;
                    }
                }catch (Exception e){

                }
                if (bScrollEnd&&checkloadMore()) { // the subclass says whether another page may load
                    loadDatas(3);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }


    // 1 = initial load, 2 and 3 = refresh or load more
    protected void loadDatas(Object type){
        // The Object type is compared with equals against autoboxed Integers, so Integer 2 matches
        // while Long 2L or the String "2" matches nothing and loads nothing.
        boolean bInit=false,bRefresh=false;
        if(type.equals(1))
            bInit=true;
        if(type.equals(2)||type.equals(3))
            bRefresh=true;
        // Even for a valid type, nothing loads without a network connection, and the page index is
        // left unchanged.
        if((bInit||bRefresh)&&mAppContext.isNetworkConnected()){
            // The list's tag keeps the load type, which can be read back later through getTag.
            mListView.setTag(type);
            mCurPagerIndex++;
            loadPagerData(mCurPagerIndex);
        }
    }

    /**
     * Removing before adding keeps a single load-more footer and moves it to the end after other
     * footers.
     */
    protected void setLoadMore(){
        if(mListViewFooter != null&&mListView != null){
            mListView.removeFooterView(mListViewFooter);
            mListView.addFooterView(mListViewFooter);
        }
    }

    protected void removeLoadMore(){
        if(mListViewFooter != null)
            mListView.removeFooterView(mListViewFooter);
    }

    protected abstract boolean checkloadMore();
    /**
     * Receives the index that was just incremented, which is 1 on the first load.
     */
    protected abstract void loadPagerData(int mCurPagerIndex);
}
