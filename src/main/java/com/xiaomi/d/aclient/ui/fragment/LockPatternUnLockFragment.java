/*
 * Shows an unlock screen for a saved lock pattern and decides whether the user gets past it. The
 * pattern listener passes each finished pattern to LockPatternUtils.checkPattern. A match tells
 * the host LoginActivity to start its root activity. A mismatch marks the pattern wrong, reveals
 * and shakes the forget button, and schedules the drawn pattern to be cleared after 2000 ms. The
 * forget button clears the stored lock, logs out and returns to the login fragment, so the host
 * must be a LoginActivity.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.widget.LockPatternUtils;
import com.xiaomi.d.aclient.ui.widget.LockPatternView;

import java.util.List;

public class LockPatternUnLockFragment extends BasicFragment{

    LockPatternUtils mLockPatternUtils;
    LockPatternView mLockPatternView;
    View btnForget;


    /*
     * 
     * 初始化控件
     * 
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_unlock, null);

        mLockPatternUtils = new LockPatternUtils(getActivity());
        mLockPatternView = (LockPatternView)view.findViewById(R.id.UnlockPattern_lockview);
        mLockPatternView.setOnPatternListener(mUnlockPatternListener);
        mLockPatternView.setInStealthMode(true);

        btnForget = view.findViewById(R.id.UnlockPattern_forgetPass);
        // Must run after btnForget is assigned, since it attaches the listener to that view.
        setBtnForget();

        return view;
    }

    @Override
    protected void bindFragment(Bundle savedInstanceState) {
        super.bindFragment(savedInstanceState);

    }


    private void setBtnForget(){
        btnForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored pattern first, then ends the session, then swaps in the login
                // fragment. The cast fails if the host is not a LoginActivity.
                mLockPatternUtils.clearLock(getActivity());
                mApp.loginOut();
                ((LoginActivity)getActivity()).startLoginFragment();
            }
        });
    }

    private void setBtnForgetVisible(){
        btnForget.setVisibility(View.VISIBLE);
    }

    private void postClearPatternRunnable() {
        // Removing any pending clear first means repeated wrong attempts restart the 2000 ms delay
        // instead of stacking several clears.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    LockPatternView.OnPatternListener mUnlockPatternListener = new LockPatternView.OnPatternListener() {
        public void onPatternStart() {
            // Cancels a clear still pending from a wrong attempt, so it cannot wipe the new
            // pattern while it is being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
        
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                if (mLockPatternUtils.checkPattern(pattern)) {
                    startActivityRoot();
                } else {
                    // The forget button is only shown after a wrong pattern, and nothing in this
                    // class hides it again.
                    setBtnForgetVisible();
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    btnForget.startAnimation(DEditText.shakeAnimation(1));
                    postClearPatternRunnable();
                }
            }
        }
    };

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @SuppressWarnings("unused")
    private void startPluginRoot(){
        ((LoginActivity) getActivity()).startPluginRoot();
    }

    private void startActivityRoot(){
        ((LoginActivity) getActivity()).startActivityRoot();
    }
}
