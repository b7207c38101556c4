package com.mm.c.cloud.lib.misc.utils;

import android.content.Context;

import me.drakeet.support.toast.ToastCompat;

public class ToastCompatUtils {

    /**
     * Toast
     * @param context 上下文
     * @param msg 消息
     * @param duration 显示时间
     */
    public static void showToast(Context context, CharSequence msg, int duration){
        ToastCompat.makeText(context, msg, duration).show();
    }

    /**
     * Toast
     * @param context 上下文
     * @param resId 消息
     * @param duration 显示时间
     */
    public static void showToast(Context context, int resId, int duration){
        ToastCompat.makeText(context, resId, duration).show();
    }
}
