package com.xiaomi.d.aclient.lib.utils.toast;

import android.widget.Toast;

/**
 * Toast 拦截器，可根据吐司内容或者吐司对象进行拦截，重写 {@link #intercept(Toast, CharSequence)} 方法进行拦截
 */
public interface IToastInterceptor {

    /**
     * 是否拦截吐司的显示
     *
     * @param toast                 吐司对象，可在这里对 Toast 的属性进行修改
     * @param text                  吐司文本内容
     *@return                       返回 true 表示拦截吐司，返回 false 表示不拦截
     */
    boolean intercept(Toast toast, CharSequence text);
}
