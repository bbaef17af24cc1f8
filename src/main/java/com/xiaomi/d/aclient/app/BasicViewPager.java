/*
 * Tab host fragment: a subclass adds tabs with addTab and then calls createAllNew. That builds one
 * radio button per tab, each a third of the screen wide, with the tab's index as its id. It then
 * gives the ViewPager an adapter that serves the stored fragments. The radio group and the pager
 * keep each other in step: checking a button moves the indicator image and the pager, and a swipe
 * to a page checks the matching button. m_vTabs order is the shared key, because a tab's index is
 * its button id, its child position and its page number.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xiaomi.d.aclient.lib.R;

import java.util.ArrayList;

/**
 * Fragment基类
 * 所有有标签页的Fragment都继承该类
 */
public abstract class BasicViewPager extends BaseFragment {

    private RadioGroup rg_nav_content;//固定RadioGroup
    private ImageView iv_nav_indicator;//固定标签
    private ViewPager mViewPager;//固定View Page

    protected LayoutInflater mLayoutInflater;//XML填充起

    /**
     * The indicator's last x position is kept so that the next animation starts where the previous
     * one ended.
     */
    private int currentIndicatorLeft = 0;//当前标签的左边界

    protected ArrayList<FragmentDesc> m_vTabs = new ArrayList<FragmentDesc>();

    /**
     * Fragment Details
     */
    class FragmentDesc {
        public Fragment fragment;
        public String title;
        public FragmentDesc(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }


    protected void addTab(String title, Fragment fragment){
        m_vTabs.add(new FragmentDesc(fragment, title));
    }

    /**
     * 生命周期
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.frame_viewpager,null);
        //标签头
        rg_nav_content = (RadioGroup) view.findViewById(R.id.RootFragment_tab_radio);//nav_content
        iv_nav_indicator = (ImageView) view.findViewById(R.id.RootFragment_tab_img);//nav_indicator 标签头
        //主页View Page
        mViewPager = (ViewPager) view.findViewById(R.id.RootFragment_Viewpager);//mViewPager
        mLayoutInflater = inflater;
        setListener();//设置监听器
        return view;
    }

    /**
     * 生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so m_vTabs and the view fields stay set.
        setRetainInstance(true);// 保留Fragment实例
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 创建所有可用标签
     */
    protected void createAllNew() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a screen 1080 px wide, each button and the indicator are 360 px.
        int indicatorWidth = dm.widthPixels / 3;//屏幕宽/3
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
                .getLayoutParams();
        cursor_Params.width = indicatorWidth;//过渡View宽度
        iv_nav_indicator.setLayoutParams(cursor_Params);//按照当前屏幕宽度设置当前标签头宽度
        // Old buttons are cleared first, so calling this again does not duplicate tabs.
        rg_nav_content.removeAllViews();
        for (int i=0;i<m_vTabs.size();i++){
            RadioButton rb = (RadioButton) mLayoutInflater.inflate(
                    R.layout.nav_radiogroup_item, null);//按照SegmentRadioButton样式填充标签头
            // The id equals the index, so checkedId later works both as a child index and as a
            // pager position.
            rb.setId(i);
            rb.setText(m_vTabs.get(i).title);
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
                    ViewGroup.LayoutParams.FILL_PARENT));
            rg_nav_content.addView(rb);
        }
        freshViewPager();
        ((RadioButton) rg_nav_content.getChildAt(0)).performClick();//设置焦点
    }



    /**
     * 设置监听器
     */
    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int postion) {
                // The bound check keeps a page with no matching button from being clicked.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > postion) {
                    ((RadioButton) rg_nav_content.getChildAt(postion)).performClick();
                }
            }
        });
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // getChildAt returns null for an id that is not a child index, such as -1 when the
                // check is cleared, so no move happens.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // Fill-after leaves the indicator at the end position instead of snapping
                    // back.
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);//显示动画效果
                    // Moving the pager fires onPageSelected, which clicks the already-checked
                    // button; a checked RadioButton does not change state on click, so the two
                    // listeners do not loop.
                    mViewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                }
            }
        });
    }


    /**
     * 刷新ViewPage显示内容
     */
    public void freshViewPager(){
        if(mViewPager!=null){
            mViewPager.removeAllViews();
            // Child fragment manager, so the tab fragments are nested in this fragment.
            TabFragmentPagerAdapter adapter=new TabFragmentPagerAdapter(this.getChildFragmentManager()); // the pages belong to this fragment
            mViewPager.setAdapter(adapter);
            ((RadioButton) rg_nav_content.getChildAt(0)).performClick();//设置焦点
        }
    }


        /**
        * TabFragmentPagerAdapter 适配器
        */
    public  class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int index) {
            // The same stored fragment instance is returned for a given index each time.
            return m_vTabs.get(index).fragment;
        }

        @Override
        public int getCount() {
            return m_vTabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every position is reported as changed, so any data-set change makes the pager
            // rebuild all its pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }
    }


}
