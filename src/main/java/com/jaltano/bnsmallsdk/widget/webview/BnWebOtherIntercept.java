/*
 * Receives one-colon tel links and any unmatched scheme; such links are consumed.
 */
package com.jaltano.bnsmallsdk.widget.webview;

public interface BnWebOtherIntercept {
    void otherInterceptResult(String url);
    void telInterceptResult(String url);
}
