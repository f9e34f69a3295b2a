/*
 * Receives a custom-scheme URL already split on "://" and "/".
 */
package com.jaltano.bnsmallsdk.widget.webview;

public interface BnWebIntercept {
    void interceptResult(String[] arrUrl);
}
