/*
 * Callback interface delivering an int status code and a JSONObject result.
 */
package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * 回调接口
 */
public interface ICallBack {
    void result(int code, JSONObject result);
}
