/*
 * Routes WebView navigations by URL scheme and relays page lifecycle events.
 * shouldOverrideUrlLoading splits the URL at colons and hands the custom scheme, http and https,
 * weixin, tel and every other scheme to the matching intercept listener, returning true where it
 * takes the load over; page start, finish and errors go to the BnOnProgressListener. All listeners
 * are optional and set through setters; with one missing, most cases fall back to the WebView's
 * default handling. SSL errors cancel the load.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnWebViewClient extends WebViewClient {
    private BnWebIntercept bnWebIntercept;

    private BnWebExternalIntercept bnWebExternalIntercept;

    private BnWebHttpIntercept bnWebHttpIntercept;

    private BnWebOtherIntercept bnWebOtherIntercept;

    private BnOnProgressListener bnOnProgressListener;

    /**
     * Loaded once from a resource array in the constructor and compared with the text after a
     * URL's last dot.
     */
    private String[] fileEnds;

    public BnWebViewClient(Context context) {
        fileEnds = context.getResources().getStringArray(UIManager.getArray(context, BnR.array.yh_file_endings));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Example: "tel:123" gives ["tel", "123"]; a string with no colon gives a single element
        // and is swallowed by returning true, so it never loads.
        String[] urls = url.split(":");
        if (urls.length <= 1) {
            return true;
        }
        String headUrl = urls[0];
        switch (headUrl) {
            case "f23ed13e": {
                String[] arrUrl = url.split("://|/");
                if (arrUrl != null && arrUrl.length > 1 && bnWebIntercept != null) {
                    bnWebIntercept.interceptResult(arrUrl);
                    return true;
                }
            }
            break;
            case "https":
            case "http": {
                // Example: for a URL ending in "/doc.pdf" the last dot-separated piece is "pdf";
                // if it equals an entry of fileEnds the load is consumed even with no listener. A
                // URL ending in "doc.pdf?x=1" gives "pdf?x=1" and does not match.
                String[] urlTail = url.split("\\.");
                if (urlTail != null) {
                    for (int i = 0; i < fileEnds.length; i++) {
                        String end = fileEnds[i];
                        if (urlTail[urlTail.length - 1].equals(end)) {
                            if (bnWebHttpIntercept != null) {
                                bnWebHttpIntercept.httpFileEndResult(url);
                            }
                            return true;
                        }
                    }
                }
                // Any http(s) URL splits into at least two parts, so whenever the listener is set
                // its answer decides the navigation; without one the WebView handles it.
                String[] arrUrl = url.split("://|/");
                if (arrUrl != null && arrUrl.length > 1 && bnWebHttpIntercept != null) {
                    if (bnWebHttpIntercept != null) {
                        return bnWebHttpIntercept.httpInterceptResult(url);
                    }
                    return true;
                }
            }
            break;
            case "weixin": {
                // Consumed only when an external listener is set; otherwise the WebView tries to
                // load it.
                if (bnWebExternalIntercept != null) {
                    if (bnWebExternalIntercept != null) {
                        bnWebExternalIntercept.externalInterceptResult("weixin", url);
                    }
                    return true;
                }
            }
            break;
            case "tel": {
                // Only a tel URL with exactly one colon goes to telInterceptResult; "tel:1:2"
                // splits into three parts and falls to the default handling.
                if (urls.length == 2) {
                    if (bnWebOtherIntercept != null) {
                        if (bnWebOtherIntercept != null) {
                            bnWebOtherIntercept.telInterceptResult(url);
                        }
                        return true;
                    }
                }
            }
            break;
            default: {
                // Any unmatched scheme is consumed while the other-listener is set, so such links
                // never load in the WebView.
                if (bnWebOtherIntercept != null) {
                    if (bnWebOtherIntercept != null) {
                        bnWebOtherIntercept.otherInterceptResult(url);
                    }
                    return true;
                }
            }
            break;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, and no progress callback fires here.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only the logging is limited to API 23 and up; the error callback below runs on all
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SmallLog.show("webviewClient", "onReceivedError: " + failingUrl + "    " + description);
        }
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageError(view);
        }
    }

    public void setBnWebIntercept(BnWebIntercept bnWebIntercept) {
        this.bnWebIntercept = bnWebIntercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept bnWebExternalIntercept) {
        this.bnWebExternalIntercept = bnWebExternalIntercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept bnWebHttpIntercept) {
        this.bnWebHttpIntercept = bnWebHttpIntercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }

    public void setBnWebOtherIntercept(BnWebOtherIntercept bnWebOtherIntercept) {
        this.bnWebOtherIntercept = bnWebOtherIntercept;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }
}
