/*
 * Base list fragment for screens that need a logged-in user. onCreate caches the application as
 * AppContext, and onCreateView inflates a tip view that stays detached until it is needed.
 * onActivityCreated styles the list and then calls the subclass's bindListFragment only when
 * bindFragmentFilter passes. createTipView and removeFootView attach and detach the tip view as a
 * list footer. checkSession sends the host activity back to login on code 1011, and onDestroy
 * cancels the requests tagged with this fragment.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.BasicTitle;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;

public abstract class BaseListFragment extends ListFragment {


    /**
     * Inflated once per view creation and reused as the single tip footer, so createTipView only
     * changes its text and does not build a new view each time.
     */
    protected View mTipView;

    protected AppContext mAppContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The application must be an AppContext, or this cast throws ClassCastException; the login
        // check in bindFragmentFilter reads this field.
        mAppContext = (AppContext)getActivity().getApplication();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root layout attributes are dropped;
        // createTipView sets list-specific layout params before attaching it.
        mTipView = inflater.inflate(R.layout.fragment_tip, null);
        return view;
    }

    /**
     * Runs only after the list view exists. It removes dividers by setting a null divider and zero
     * height, applies the shared selector and background, turns off the scrolling cache and keeps
     * the vertical fading edge on.
     */
    private void initListStyle(){
        if(this.getListView() != null){
            this.getListView().setSelector(this.getResources().getDrawable(R.drawable.listview_item_selector));
            this.getListView().setDivider(null);
            this.getListView().setBackgroundResource(R.color.global_bg);
            this.getListView().setDividerHeight(0);
            this.getListView().setScrollingCacheEnabled(false);
            this.getListView().setVerticalFadingEdgeEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Styling has to wait until here, because getListView only has a list once
        // super.onCreateView has built the content view.
        initListStyle();
        // When no user is logged in, bindListFragment is skipped and the list stays styled but
        // unbound.
        if(bindFragmentFilter())
            bindListFragment(savedInstanceState);
    }

    /**
     * Returns true only when the app context exists and has a current login user. Subclasses may
     * override it to relax or tighten the gate.
     */
    protected boolean bindFragmentFilter() {
        if(mAppContext == null||mAppContext.getCurLoginUser() == null)
            return false;
        else
            return true;
    }

    protected abstract void bindListFragment(Bundle savedInstanceState);


    /**
     * Gives the tip full width and height and adds it as a non-selectable footer only when the
     * list has no footer yet. A second call updates the text without adding a duplicate, and so
     * does a call made while another footer is present.
     */
    protected void createTipView(String tip) {
        TextView TipTxt = (TextView) mTipView.findViewById(R.id.Fragment_Tip_Txt);
        TipTxt.setText(tip);
        mTipView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        if ((this.getListView() != null) && (this.getListView().getFooterViewsCount() == 0)) {
            this.getListView().addFooterView(mTipView, null, false);
        }
    }

    protected void removeFootView() {
        if ((this.getListView() != null))
            this.getListView().removeFooterView(mTipView);
    }

    protected void setTitle(String title) {
        if (getBasicTitle() != null) {
            getBasicTitle().setTitle(title);
        }
    }

    /**
     * The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
     */
    protected BasicTitle getBasicTitle() {
        return ((BaseActivity) this.getActivity()).getBasicTitle();
    }

    // code 1011 means the session has expired
    protected boolean checkSession(GeneralResponse gResponse){
        // Returns false only after logging the response and asking a BaseActivity host to
        // re-login. It returns true for a null response, any other code, or a host of another
        // type, so callers go on processing only when it returns true.
        if(gResponse != null && gResponse.getCode() == 1011 && this.getActivity() instanceof BaseActivity){
            LogUtils.writeLog(mAppContext,"relogIn:"+gResponse.toString());
            ((BaseActivity)this.getActivity()).reLogin();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared queue's requests that were tagged with this fragment, so their
        // responses stop arriving once the fragment is destroyed.
        RequestQueueManager.getInstance().getRequestQueue().cancelAll(this);
    }

}
