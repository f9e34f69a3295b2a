/*
 * Wraps a single server time string, which is not parsed here, so callers convert it.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 功能说明：获取服务器接口返回服务器时间
 */
public class ServiceTimeEntity {

    // 服务器时间
    private String service_time;

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }
}
