/*
 * Base for the app's activities: it keeps the MainApplication instance from onCreate, opens and
 * closes the soft keyboard through InputMethodManager, sets the title on the inherited
 * mBasicTitle, and can restart the app at LoginActivity.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.app.BaseActivityIntercepTouch;

public class BasicActivity extends BaseActivityIntercepTouch {

    protected MainApplication mainApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use mainApp only after their call to super.onCreate has returned.
        mainApp = (MainApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    protected void setTitle(String title) {
        mBasicTitle.setTitle(title);
    }

    protected void reLaunch() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity already in the task, so back cannot return
        // to the screens left behind; the zero transitions make the switch instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
