/*
 * Base fragment that caches the MainApplication in onCreate and offers helpers to hide or show the
 * soft keyboard.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.app.BaseFragment;

/**
 * 基类Fragment
 *
 */
public class BasicFragment extends BaseFragment {
    MainApplication mApp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is attached during onCreate, so subclasses can use mApp from this point
        // on.
        mApp = (MainApplication)getActivity().getApplication();
    }

    @Override
    protected void bindFragment(Bundle savedInstanceState) {

    }

    /**
     * Takes a window token, such as one from a view's getWindowToken(). If the input service is
     * unavailable, nothing happens.
     */
    public void hideKeyboard(IBinder token){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * The view generally needs focus for showSoftInput to open the keyboard.
     */
    public void showKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }
}
