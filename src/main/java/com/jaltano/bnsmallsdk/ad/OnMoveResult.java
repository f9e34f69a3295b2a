package com.jaltano.bnsmallsdk.ad;

/**
 * Status of the light-game bouncing ad, with a status code and description.
 */
public interface OnMoveResult {

    /**
     * 轻游跳动广告状态结果
     *
     * @param status 状态码
     * @param desc   描述
     */
    void result(int status, String desc);

}
