package com.jaltano.bnsmallsdk.ad;

/**
 * Outcome of a banner ad download request, with a status code and error text.
 */
public interface OnBannerAdResult {

    /**
     * 请求下载广告结果
     *
     * @param status       状态码
     * @param errorMessage 错误信息
     */
    void result(int status, String errorMessage);

}
