package com.jaltano.bnsmallsdk.ad.statistics;

/**
 * 需要有小米sdk才有的一些api方法
 */
public interface StaXiaoMiAdSDK {
}
