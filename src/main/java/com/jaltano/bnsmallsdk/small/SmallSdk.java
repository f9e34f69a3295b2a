package com.jaltano.bnsmallsdk.small;

import android.content.Context;

import com.jaltano.bnsmallsdk.base.BaseSdk;

import java.util.HashMap;

/** 小游戏sdk
 *
 */
public interface SmallSdk extends BaseSdk {
    /**
     * 上传数据
     */
    void uploadGame(HashMap<String, Object> params);

    /**
     * 获取激励视频
     */
    void showAd(String adposId, HashMap<String, Object> params, ICallBack callBack);

    /**
     * 服务器存档 获取数据
     */
    void getGameData(ICallBack callBack);
    /**
     * 服务器存档 存储数据
     */
    void saveGameData(String data, ICallBack callBack);

    /**
     * 服务器存档 sdk 获取服务器 时间
     */
    void sdkGetServiceTime(ICallBack callBack);

    /**
     *sdk 网络状态
     */
    void sdkNetworkState(Context activity, ICallBack callBack);

    /**
     * 前置广告 loading 图
     */
    void loadingAd(String pos_id, HashMap<String, Object> params, ICallBack callBack);
    /**
     * 支付结口
     */
    void pay();

    /**
     * 游戏分享
     * @param type 分享类型
     * @param callBack
     */
    void share(String type, ICallBack callBack);

    /**
     * 震动
     * @param level 震动强度
     */
    void shake(int time,String level);
}
