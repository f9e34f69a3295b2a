/*
 * Receives the outcome of a duration upload. StatisticsDurHelper treats code 200 as success.
 */
package com.jaltano.bnsmallsdk.statistics;

/**
 * 功能说明：
 * 用户停留时长回调接口
 */
public interface BnDurCallBack {
    void result(int code, String msg);
}
