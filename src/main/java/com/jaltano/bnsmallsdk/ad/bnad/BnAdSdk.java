package com.jaltano.bnsmallsdk.ad.bnad;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;

/**
 * 广告sdk方法接口
 */

public interface BnAdSdk extends BaseSdk {

    /**
     * 获取服务器配置信息并加载广告
     *
     * @param adpos_id 广告ID
     * @param params 参数
     * @param callback 回调
     */
    void loadingAd(String adpos_id, HashMap<String, Object> params, ICallBack callback);

    /**
     * 获取服务器配置信息并展示广告
     *
     * @param adpos_id 广告ID
     * @param params 参数
     * @param callback 回调
     */
    void showAd(String adpos_id, HashMap<String, Object> params, ICallBack callback);

}
