package com.jaltano.bnsmallsdk.ad;

/**
 * Outcome of fetching the light-game bouncing ad; logo carries the icon.
 */
public interface OnMoveLoadingResult {

    /**
     * 获取轻游戏跳动广告的结果
     *
     * @param code         结果码
     * @param errorMessage 失败时的错误信息
     * @param logo         图标
     */
    void result(int code, String errorMessage, String logo);

}
