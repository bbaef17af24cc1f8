/*
 * Base for a list fragment in sections that reloads on pull-down and fetches the next page when
 * the user scrolls to the load-more footer. onCreateView builds the list and its footer, and
 * onActivityCreated attaches the listeners. A subclass calls loadDatas and answers in
 * loadDataMore; when data arrives it calls setOnRefreshComplete and setNextPageEnable. The list
 * view's tag is the shared state: loadDatas sets it to the action being run, setNextPageEnable
 * sets it to 1 (more pages), 3 (no more) or 4 (empty), and the scroll listener asks for a page
 * only while it is 1.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.ui.widget.BaseLoadingView;
import com.xiaomi.d.aclient.lib.ui.widget.PullToRefreshSectionListView;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;
import com.xiaomi.d.aclient.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分段列表Fragment基类
 * 支持下拉刷新与滚动到底部加载更多
 */
public abstract class BaseSectionListMoreFragment extends BaseFragment {

    private int _nCurPageIndex=0;
    /**
     * Rows per page; used both to pick the next page index and to tell when the last page has
     * come.
     */
    static final int PAGE_SIZE=10;
    protected LayoutInflater mLayoutInflater;//XML填充起
    protected PullToRefreshSectionListView mListView;//默认
    private View lvList_footer;
    private TextView lvList_foot_more;
    private ProgressBar lvList_foot_frogress;
    protected View mTipView;//默认空白提示占位View
    protected BaseLoadingView baseLoadingView;
    protected HashMap<String, String> m_vRequestParams=new HashMap<String, String>();//Http请求参数列表
    /**
     * 生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 生命周期
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_basesectionlist,null);
        mListView = (PullToRefreshSectionListView) view.findViewById(R.id.FragmentBaseDataList_list);
        baseLoadingView = (BaseLoadingView)view.findViewById(R.id.RootFragment_BaseLoading);
        initPullListView(inflater);// 初始化PulllistView对象
        initErrorTipView(inflater);
        return view;
    }

    /**
     * The footer is added here, before any tip view, so it is always the first footer;
     * createTipView counts on this.
     */
    private void initPullListView(LayoutInflater inflater) {
        lvList_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvList_foot_more=(TextView)lvList_footer.findViewById(R.id.listview_foot_more);
        lvList_foot_frogress=(ProgressBar) lvList_footer.findViewById(R.id.listview_foot_progress);
        mListView.addFooterView(lvList_footer);
    }

    private void initErrorTipView(LayoutInflater inflater) {
        mTipView = (View) inflater.inflate(R.layout.fragment_tip, null);
        mTipView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The 80 dp top gap is turned into pixels for the current screen density.
        mTipView.setPadding(0, DensityUtil.dip2px(getActivity(), 80), 0, 0);//离顶部80
    }

    /**
     * 设置ListView监听事件
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListListener();
    }

    /**
     * 设置ListView监听事件
     */
    protected void setListListener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The event is passed on to the list view first, so its own pull-to-refresh
                // handling still runs.
                mListView.onScrollStateChanged(view, scrollState);
                //判断是第几页
                if (!getListDatas().isEmpty()) {
                    boolean scrollEn = false;
                    // If the position lookup throws, scrollEn stays false and no page is asked
                    // for.
                    try {
                        if(mListView.getPositionForView(lvList_footer)==view.getLastVisiblePosition())
                            scrollEn = true;
                    } catch (Exception e) {
                    }
                    // A missing or non-numeric tag is read through StringUtils.toInt, and only 1
                    // (more pages available) starts a load.
                    int lvDataState= StringUtils.toInt(mListView.getTag());
                    if (scrollEn&&lvDataState == 1) {
                        // The tag leaves state 1 at once, so further scroll events do not ask for
                        // the same page again while it loads.
                        mListView.setTag(2);
                        lvList_foot_more.setText(R.string.load_ing);
                        lvList_foot_frogress.setVisibility(View.VISIBLE);
                        // With 20 rows loaded, 20 / 10 = 2, so page 2 is requested.
                        int nPageIndex=(getListDatas().size())/PAGE_SIZE;
                        loadDatas(nPageIndex, 3);
                        if (!mAppContext.isNetworkConnected()) {
                            setNextPageEnable(); // nothing was sent: paging stays possible
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshSectionListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Action 2 reloads from page 0.
                loadDatas(0, 2);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 and the load-more footer are never passed to go2NextPosView.
                if(position==0||view==lvList_footer)//第一段或最后一段
                    return;
                go2NextPosView(position);
            }
        });
    }

    /**
     * 跳转到所点击位置的详细视图
     *
     * @param position
     */
    protected abstract void go2NextPosView(int position);

    /**
     * 更新ListView视图
     */
    protected abstract void refreshListView();

    /**
     * 创建ListView对象
     */
    protected abstract void createListView();

    /**
     * 获取ListView数据
     */
    protected abstract ArrayList<Object> getListDatas();

    /**
     * 加载首页与更新数据
     */
    protected void loadDatas(int pageIndex,int action) {
        // Action 1 is the first load, 2 a refresh and 3 the next page; any other value, or no
        // network, sends nothing and leaves the tag as it was.
        boolean isRefresh=false;
        boolean isInit=false;
        if(action == 1)
            isInit = true;
        if(action == 2||action == 3)
            isRefresh=true;

        if ((isRefresh || isInit) && mAppContext.isNetworkConnected()) {
            HashMap<String, String> vParams=new HashMap<String, String>();
            vParams.put("pageIndex",pageIndex+"");
            // The tag now holds the action, which setOnRefreshComplete reads later to decide
            // whether to clear the old rows.
            mListView.setTag(action);//设置当前获取数据类型
            loadDataMore(vParams);
        }
    }

    /**
     * 获取更多数据
     * @param vParam
     */
    public abstract void loadDataMore(HashMap<String, String> vParam);

    /**
     * 创建提示错误View
     */
    protected void createTipView(String tip) {
        TextView txt=(TextView)mTipView.findViewById(R.id.Fragment_Tip_Txt);
        txt.setText(tip);
        // The layout params are set again on every call so the tip fills the list's area.
        mTipView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Added only when the list has no footer but the load-more one, which is always attached.
        // It is not selectable, so it takes no item clicks.
        if(mListView!=null&& mListView.getFooterViewsCount()<=1)
            mListView.addFooterView(mTipView, null, false);
    }

    /**
     * 移除底部提示View
     */
    protected void removeFootTipView() {
        if(mListView!=null)
            mListView.removeFooterView(mTipView);
    }

    /**
     * 获取ListView
     */
    protected PullToRefreshSectionListView getListView(){
        return mListView;
    }

    /**
     * 设置刷新完成
     */
    protected void setOnRefreshComplete() {
        int curTag= StringUtils.toInt(mListView.getTag());
        // Only a first load (1) or a refresh (2) clears the old rows; a next-page load (3) keeps
        // them so the new page is appended.
        if (mListView != null&&(curTag==1||curTag==2)) {
            mListView.onRefreshComplete();
            if(getListDatas()!=null)
                getListDatas().clear();
        }
    }

    /**
     * 设置更多是否可有用
     */
    protected void setNextPageEnable(){
        // The page has come (or none was asked for): the footer leaves its loading state.
        lvList_foot_frogress.setVisibility(View.GONE);
        lvList_foot_more.setText(R.string.load_more);
        if (getListDatas() == null || getListDatas().isEmpty()) {
            mListView.setTag(4);// EmptyTip + 刷新
            return;
        }
        // With 25 rows, 25 % 10 = 5, so tag 3 stops paging; with 30 rows the remainder is 0 and
        // tag 1 allows another page.
        if((getListDatas().size())%PAGE_SIZE!=0)//没有更多数据
            mListView.setTag(3);
        else
            mListView.setTag(1);
    }

    /**
     * 隐藏加载视图
     */
    protected void setLoadingDismiss(){
        if (baseLoadingView != null && baseLoadingView.getVisibility() == View.VISIBLE){
            baseLoadingView.setVisibility(View.GONE);
        }
    }

}
