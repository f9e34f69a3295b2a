/*
 * Shows toasts through a context stored by init, cancelling the previous toast so only the newest
 * one stays on screen.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ToastUtils {

    private static Context mContext;

    /**
     * Must run before the show methods: show(String) does nothing without a context, and
     * show(Toast) needs the list created here.
     */
    public static void init(Context context) {
        SmallLog.show("init", "init toast");
        mContext = context;
        if (toastList == null) {
            toastList = new ArrayList<>();
        }
    }

    private static List<Toast> toastList;

    /**
     * 显示短时toast，只保留最新的一条
     */
    public static void show(String message) {
        if (mContext == null) {
            return;
        }
        SmallLog.show(ToastUtils.class.getSimpleName(), "toast show string->" + message);
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        // After each call the list holds at most one toast: the new one is added, then the oldest
        // is cancelled and removed.
        toastList.add(toast);
        if (toastList.size() > 1) {
            Toast oldToast = toastList.get(0);
            toastList.remove(0);
            oldToast.cancel();
        }
        toast.show();
    }

    /**
     * 显示toast，只保留最新的一条
     */
    public static void show(Toast toast) {
        SmallLog.show(ToastUtils.class.getSimpleName(), "toast show");
        toastList.add(toast);
        if (toastList.size() > 1) {
            Toast oldToast = toastList.get(0);
            toastList.remove(0);
            oldToast.cancel();
        }
        toast.show();
    }

    public static void show(String message, int time) {
        // Bypasses the list, so this toast is not cancelled by later calls.
        Toast.makeText(mContext, message, time).show();
    }

    /**
     * 用于提示信息的混合显示，会自动删除msg为空的情况
     */
    public static void showMix(String msgOne, String msgTwo) {
        // Joins the parts with a comma only when the second is non-empty, e.g. a and b give a,b.
        if(!TextUtils.isEmpty(msgTwo)){
            ToastUtils.show(msgOne + "," + msgTwo);
        }else {
            ToastUtils.show(msgOne);
        }
    }
}
