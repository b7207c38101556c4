package com.mm.c.cloud.lib.misc.utils;

import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public class ToastCompatUtils {

    /**
     * Toast
     * @param context 上下文
     * @param msg 消息
     * @param duration 显示时间
     */
    public static void showToast(Context context, CharSequence msg, int duration){
        // The duration argument is ignored; every toast is short.
        ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast
     * @param context 上下文
     * @param resId 消息
     * @param duration 显示时间
     */
    public static void showToast(Context context, int resId, int duration){
        // Same as above: always Toast.LENGTH_SHORT regardless of duration.
        ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
