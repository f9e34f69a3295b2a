/*
 * Static helpers for network requests: one builds the sign parameter from the request parameters
 * and the SDK secret, and the other formats error text.
 */
package com.jaltano.bnsmallsdk.base;

import android.util.Log;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;
import java.util.TreeSet;

/**
 * Description : 基础Model封装
 */
public abstract class BaseModel {

    /**
     * 网络请求统一发送请求参数设置 sign参数
     *
     * @param params 请求参数
     * @return sign
     */
    public static String getSign(Map<String, Object> params) {

        String sign = "";
        // TreeSet sorts the keys, so the result does not depend on map order; e.g. {b=2, a=1}
        // gives "a^1b^2", then the secret is appended and the whole string is MD5-hashed.
        TreeSet<String> keys = new TreeSet<>(params.keySet());
        for (String key : keys) {
            sign += key + "^" + params.get(key);
        }
        SmallLog.show(Log.VERBOSE, "BaseModel","the sign is " + sign);
        return HashUtils.md5(sign + BnSmallManager.getInstance().getSecret());
    }

    /**
     * 统一从http response 中获取错误提示信息
     * @param code response 返回的code
     * @param error httpcallback返回的error
     */
    public static String getHttpErrorMsg(int code, String error){
        // e.g. code 404 with error "x" gives "[404] x".
        return "[" + code + "] " + error;
    }


}
