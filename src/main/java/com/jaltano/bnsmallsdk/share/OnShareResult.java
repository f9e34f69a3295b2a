/*
 * Per-platform share outcome; QQManager reports 1 for success, 0 otherwise.
 */
package com.jaltano.bnsmallsdk.share;

public interface OnShareResult {
    void result(int code, String msg);
}
