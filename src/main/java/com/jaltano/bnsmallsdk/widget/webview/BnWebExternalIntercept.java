/*
 * Receives weixin-scheme links from BnWebViewClient, flag "weixin" plus full URL.
 */
package com.jaltano.bnsmallsdk.widget.webview;

public interface BnWebExternalIntercept {
    void externalInterceptResult(String flag, String url);
}
