/*
 * Lets the user create an unlock pattern by drawing it twice. mLockStatus records the current
 * step, and the view's listener reads it in onPatternDetected to decide whether a drawing is a
 * first choice or a confirmation. setLockPatternStatus updates the tip, the view and the reset
 * button for each step. A match saves the pattern through LockPatternUtils, marks setup as done in
 * preferences and asks the hosting LoginActivity to move on.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.widget.LockPatternUtils;
import com.xiaomi.d.aclient.ui.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 解锁密码的创建
 * 
 */
public class LockPatternCreateFragment extends BasicFragment
{
    /**
     * Steps of creation; setLockPatternStatus applies each one, and onPatternDetected reads the
     * current one to route the next drawing.
     */
    enum LockPatternStatus
    {
        /**
         * 准备更新 绘制图案也是这个步骤
         */
        _state_newSetting,
        /**
         * 需要再次确认
         */
        _state_confirmAgin,
        /**
         * 第二次绘制与第一次不一致
         */
        _state_confirmWrang,
        /**
         * 第一次绘制不足四个点
         */
        _state_choiceShort,
        /**
         * 确认成功 保存图案并切换页面
         */
        _state_confirmSuccced;
    }

    LockPatternUtils mLockPatternUtils;
    LockPatternView mLockPatternView;
    LockPatternStatus mLockStatus;

    View btnReset;
    TextView txtTip;

    /**
     * First accepted drawing, kept to compare with the confirmation drawing; it is cleared
     * whenever creation restarts.
     */
    protected List<LockPatternView.Cell> mChosenPattern = new ArrayList<>();


    /**
     * 清除绘制的图案
     */
    private Runnable mClearPatternRunnable = new Runnable()
    {
        public void run()
        {
            mLockPatternView.clearPattern();
        }
    };


    /**
     * 更新图案状态并刷新界面
     */
    private void setLockPatternStatus(LockPatternStatus status)
    {
        /**
         * 每次状态更改,就记录更新下
         */
        mLockStatus = status;

        switch (status)
        {
        // 准备创建
            case _state_newSetting:
                // Clearing the stored pattern here makes the reset button a full restart.
                mChosenPattern.clear();
                mLockPatternView.clearPattern();
                txtTip.setText("绘制解锁图案，请至少连接4个点");
                break;
            case _state_confirmAgin:
                mLockPatternView.clearPattern();
                txtTip.setText("请再次绘制解屏图案");
                break;
            case _state_confirmWrang:
                txtTip.setText("请重试");
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                // The reset button appears only after a mismatch, letting the user drop the first
                // pattern instead of retrying the confirmation.
                btnReset.setVisibility(View.VISIBLE);
                break;
            case _state_choiceShort:
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                txtTip.setText("至少连接4个点，请重试");
                break;
            case _state_confirmSuccced:
                // Any earlier lock is cleared before the new pattern is saved, and then the
                // preference flag records that a pattern now exists.
                mLockPatternUtils.clearLock(getActivity());
                mLockPatternUtils.saveLockPattern(mChosenPattern);
                DConfig.Preference.setBooleanPref(getActivity(), LockPatternUtils._Preference_LockPatternInit, true);

                // 页面切换
                startPluginRoot();
                break;

            default:
                break;
        }
    }

    /**
     * 图案绘制的回调函数
     */
    LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener()
    {
        @Override
        public void onPatternStart()
        {
            // A new stroke cancels a pending delayed clear, so the drawing in progress is not
            // wiped.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }


        @Override
        public void onPatternCleared()
        {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }


        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
        {}


        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern)
        {
            if (pattern == null)
                return;

            // Handles a first drawing or a retry after a too-short one. A drawing of 3 cells gives
            // _state_choiceShort and the user draws again, while 5 cells are copied into
            // mChosenPattern and move to _state_confirmAgin.
            if (mLockStatus == LockPatternStatus._state_newSetting || mLockStatus == LockPatternStatus._state_choiceShort)
            {
                // 绘制点小于4 错误
                if (pattern.size() < 4)
                {
                    setLockPatternStatus(LockPatternStatus._state_choiceShort);
                }
                // 首次绘制完毕
                else
                {
                    // 记录当前绘制Item 准备下一次对比
                    mChosenPattern.clear();
                    mChosenPattern.addAll(pattern);
                    setLockPatternStatus(LockPatternStatus._state_confirmAgin);
                }
            }
            else if (mLockStatus == LockPatternStatus._state_confirmAgin || mLockStatus == LockPatternStatus._state_confirmWrang)
            {
                // List equality compares cell by cell in order, so the same cells drawn in a
                // different order count as a mismatch. After a mismatch the stored pattern is kept
                // and the next drawing is compared again. Drawings in _state_confirmSuccced match
                // neither branch and are ignored.
                if (mChosenPattern.equals(pattern))
                    setLockPatternStatus(LockPatternStatus._state_confirmSuccced);
                else
                    setLockPatternStatus(LockPatternStatus._state_confirmWrang);
            }
        }
    };


    public static LockPatternCreateFragment newInstance()
    {
        LockPatternCreateFragment fragment = new LockPatternCreateFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pattern_create, null);

        mLockPatternView = (LockPatternView) view.findViewById(R.id.CreatelockPattern_lockview);
        btnReset = view.findViewById(R.id.CreatelockPattern_Reset);
        txtTip = (TextView) view.findViewById(R.id.CreatelockPattern_Tip);

        // 初始化
        txtTip.setText("绘制解锁图案，请至少连接4个点");
        initResetBtn();

        // 设定创建状态
        setLockPatternStatus(LockPatternStatus._state_newSetting);

        // 创建监听
        mLockPatternView.setOnPatternListener(mPatternListener);

        // 设定普通模式
        mLockPatternView.setInStealthMode(false);

        return view;
    }


    /**
     * mLockPatternUtils is created here, after onCreateView; it is only used on a successful
     * confirmation, which needs a drawing made after the view is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // 生成解锁规则类
        mLockPatternUtils = new LockPatternUtils(getActivity());
    }


    private void initResetBtn()
    {
        btnReset.setVisibility(View.GONE);
        btnReset.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setLockPatternStatus(LockPatternStatus._state_newSetting);
            }
        });
    }


    /**
     * 错误后在一段时间内清除图案
     */
    private void postClearPatternRunnable()
    {
        // Removing first keeps at most one clear pending; the wrong pattern stays visible for 2000
        // ms.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }


    /**
     * Casts the host to LoginActivity, so this fragment only works inside that activity.
     */
    private void startPluginRoot()
    {
        ((LoginActivity) getActivity()).startPluginRoot();
    }
}
