/*
 * Callback that receives an ad load outcome as a code, a message and a data string.
 */
package com.jaltano.bnsmallsdk.ad;

public interface BnLoadAdCallBack {
    public void result(int code, String msg, String data);
}
