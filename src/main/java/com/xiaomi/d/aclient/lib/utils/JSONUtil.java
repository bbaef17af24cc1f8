package com.xiaomi.d.aclient.lib.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JSONUtil {


    /**
     * 解析JSON格式数据<br>
     * 支持Map 、 Bean
     *
     * @param <T>
     * @param str
     * @param value
     * @return
     */
    public static <T> T parse(String str, Class<T> value) {
        // Any parse failure is logged and returns null, so null can mean bad input as well as a
        // JSON null.
        T t = null;
        try {
            t = JSON.parseObject(str, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * 解析JSON格式数据<br>
     * 返回List<br>
     * 支持Map 、 Bean
     *
     * @param <T>
     * @param str   json数据
     * @param value 泛型类型
     * @return
     */
    public static <T> List parseList(String str, Class<T> value) {
        // Null on failure. The list is raw, with element type given by value.
        List list = null;
        try {
            list = JSON.parseArray(str, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 对象格式化为JSON
     *
     * @param value
     * @return
     */
    public static String format(Object value) {
        // Null when serialization fails.
        String str = null;
        try {
            str = JSON.toJSONString(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
