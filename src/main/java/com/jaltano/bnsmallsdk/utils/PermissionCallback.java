/*
 * Single-method callback that delivers a result as a state code and message.
 */
package com.jaltano.bnsmallsdk.utils;

/**
 * 动态申请权限
 */
public interface PermissionCallback {
    void result(int state, String msg);
}
