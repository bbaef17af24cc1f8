/*
 * Default interceptor: it blocks a toast only when its text is null or empty, and lets every other
 * toast show.
 */
package com.xiaomi.d.aclient.lib.utils.toast;

import android.widget.Toast;

/**
 * 默认实现拦截器
 */
public class ToastInterceptor implements IToastInterceptor {


    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        //当提示内容为空时，不显示吐司

        return text == null || "".equals(text.toString());
    }
}
