package com.jaltano.bnsmallsdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

/**
 * Description : sdk接口抽象
 *
 * 所有Sdk实现都会有这些接口方法实现
 */
public interface BaseSdk {

    /**
     * 初始化接口
     *
     * @param activity 所在activity
     * @param params   初始化参数
     * @param callBack 回调接口
     */
    void init(Context activity, HashMap<String, Object> params, ICallBack callBack);

    /**
     * 退出接口
     *
     * @param activity 所在activity
     * @param callBack 回调接口
     */
    void exit(Context activity, ICallBack callBack);

    /**
     * activity声明周期接口代理
     */
    interface Lifecycle {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onRestart(Activity activity);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);

        void onNewIntent(Activity activity, Intent intent);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * 动态权限声明统一请求回调
     *
     * @param activity   activity
     * @param permission 请求权限
     * @param callBack   回调
     */
    void onRequestRunPermission(Activity activity, List<String> permission, ICallBack callBack);

}
