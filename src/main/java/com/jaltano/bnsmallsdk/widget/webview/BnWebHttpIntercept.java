/*
 * Decides http(s) navigations; file-ending matches go to httpFileEndResult instead.
 */
package com.jaltano.bnsmallsdk.widget.webview;

public interface BnWebHttpIntercept {
    boolean httpInterceptResult(String url);

    void httpFileEndResult(String url);
}
