package com.xiaomi.d.aclient.lib.utils.toast;

/**
 * 吐司显示样式
 */
public interface IToastStyle {

    /**
     * 获取Gravity属性
     */
    int getGravity();

    /**
     * 获取x轴偏移
     */
    int getXOffset();

    /**
     * 获取y轴偏移
     */
    int getYOffset();

    /**
     * 获取背景色
     */
    int getBackgroundColor();

    /**
     * 获取圆角大小
     */
    int getCornerRadius();

    /**
     * 获取Z轴阴影
     */
    int getZ();

    /**
     * 获取内间距起始边
     */
    int getPaddingStart();

    /**
     * 获取内间距顶部边
     */
    int getPaddingTop();

    /**
     * 获取内间距结束边
     */
    int getPaddingEnd();

    /**
     * 获取内间距底部边
     */
    int getPaddingBottom();

    /**
     * 获取文本颜色
     */
    int getTextColor();

    /**
     * 获取文本大小
     */
    float getTextSize();

    /**
     * 获取文本最大显示行数
     */
    int getMaxLines();
}
