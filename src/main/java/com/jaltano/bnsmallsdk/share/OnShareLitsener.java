/*
 * Final share outcome: request type string or null, code, extra, message.
 */
package com.jaltano.bnsmallsdk.share;

public interface OnShareLitsener {
    void result(String paramsType, int code, String extra, String msg);
}
