/*
 * Page lifecycle callbacks: start, finish and error come from BnWebViewClient, the over-60-percent
 * finish from BnWebChromeClient.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface BnOnProgressListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
    void onPageRealFinish(WebView view);
    void onPageError(WebView view);
}
