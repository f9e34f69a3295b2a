package com.jaltano.sdk;

import org.json.JSONObject;

/**
 * 渠道SDK结果回调
 */
public interface QDCallBack {

    /**
     * The meaning of code and data is left to the implementation.
     */
    void cannelResult(int code, JSONObject data);
}
