/*
 * Four-field share result callback: an id, a result code, an extra string and a message.
 */
package com.jaltano.bnsmallsdk.share;

public interface BnShareCallBack {

    void result(String id, int code, String extra, String msg);
}
