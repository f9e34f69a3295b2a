package com.jaltano.bnsmallsdk.ad;

/**
 * Outcome of fetching the light-game bouncing ad; adposId carries the loaded ad's position id.
 */
public interface OnMoveLoadingResult {

    /**
     * 获取轻游戏跳动广告的结果
     *
     * @param code         结果码
     * @param errorMessage 失败时的错误信息
     * @param adposId      加载成功时的广告位ID
     */
    void result(int code, String errorMessage, String adposId);

}
