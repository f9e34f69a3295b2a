/*
 * Data handed to `register`; only the `ttRegister` part is read.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

/**
 * 广告需要存的的数据
 */
public class StatisticsAdEntity {
    public TTRegister ttRegister; //头条注册上报用的数据

    public static class TTRegister {
        public String type;
        public boolean isSuccess;
    }
}
