package com.xiaomi.d.aclient.app;

/**
 * callback interface for Activity
 *
 */
public interface BackHandledInterface {

    /**
     * Each BaseFragment calls this in onStart to receive back and key presses.
     */
    public void setSelectedFragment(BaseFragment backHandledFragment);

}
