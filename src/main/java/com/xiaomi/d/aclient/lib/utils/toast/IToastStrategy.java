package com.xiaomi.d.aclient.lib.utils.toast;

import android.widget.Toast;

/**
 * Toast显示策略调用类的接口
 */
public interface IToastStrategy {

    /**
     * 短吐司的显示时长
     */
    int SHORT_DURATION_TIMEOUT = 2000;

    /**
     * 长吐司的显示时长
     */
    int LONG_DURATION_TIMEOUT = 3500;

    /**
     * 给吐司绑定样式
     */
    void bind(Toast toast);

    /**
     * 显示吐司
     */
    void show(CharSequence text);

    /**
     * 取消吐司
     */
    void cancel();
}
