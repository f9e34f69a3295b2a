/*
 * Wraps a WebView built on the application context, sets it up, and registers itself as
 * interceptor and progress listener on its BnWebViewClient and BnWebChromeClient. Custom links
 * arrive as a split String array whose second element picks a command; these commands go to
 * caller-set listeners or start intents. External, tel, file and other links are turned into
 * ACTION_VIEW or ACTION_DIAL intents, started from the fragment when one is set and otherwise from
 * the context. Page progress shares loadState, isTimeOut and a main-looper timer that stops a load
 * left running past timeOut milliseconds, so a finish is reported either as success or as timeout.
 */
package com.jaltano.bnsmallsdk.widget;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnOnProgressListener;
import com.jaltano.bnsmallsdk.widget.webview.BnWebChromeClient;
import com.jaltano.bnsmallsdk.widget.webview.BnWebExternalIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebFileChoseListener;
import com.jaltano.bnsmallsdk.widget.webview.BnWebHttpIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebOtherIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebViewClient;

import java.net.URLDecoder;
import java.util.List;

public class BnWebView implements BnWebIntercept, BnWebExternalIntercept,
        BnWebHttpIntercept, BnOnProgressListener,
        BnWebOtherIntercept, BnWebFileChoseListener {

    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Used to start activities when no fragment is set, and to reach the clipboard, package
     * manager and resources.
     */
    private Context context;
    /**
     * Optional; when set, intents are started from it instead of from the context.
     */
    private Fragment fragment;
    private BnWebViewClient bnWebViewClient;
    private OnBnInterceptListener onBnInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnProgressListener onProgressListener;
    private OnFileChoseListener onFileChoseListener;
    private OnInterceptLifeListener onInterceptLifeListener;

    /**
     * Milliseconds; zero or a negative value turns the timer off, because onPageStarted only posts
     * it when timeOut > 0.
     */
    private int timeOut = 15 * 1000;// 15秒超时
    /**
     * onPageError also sets 2. onPageRealFinish ignores calls while this is 0, so each load is
     * reported once.
     */
    private int loadState = 0;// 当前加载状态：0.空；1.加载中
    /**
     * Bound to the main looper so the timer runs on the UI thread, where stopLoading is called.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by loadTimeOut, then read and cleared by onPageRealFinish; onPageError also clears it.
     */
    private boolean isTimeOut;// 超时标识
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // A timer that fires after the page has finished (0) or failed (2) does nothing.
            if (loadState == 1) {
                loadTimeOut();
            }
        }
    };

    public BnWebView(Context context) {
        this.context = context;
        init();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void init() {
        initView();
        initSetting();
    }

    private void initView() {
        // Only the WebView gets the application context; the given context is still kept for
        // intents and services.
        mWebView = new WebView(context.getApplicationContext());
    }

    /**
     * setMediaPlaybackRequiresUserGesture needs API 17, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initSetting() {
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);// webview支持js
        mWebSettings.setDomStorageEnabled(true);// 开启DOM存储
        mWebSettings.setAppCacheEnabled(true);
        String defUA = mWebSettings.getUserAgentString();
        // The suffix is added to the platform's default agent string rather than replacing it.
        mWebSettings.setUserAgentString(defUA + " f23ed13e");// 设置特定user-agent
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);// 大视图模式
        // File URLs may load, but pages from file URLs cannot read other files or other origins
        // (next two lines).
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        // This object fills all five interceptor roles on the view client; cancelAllListener
        // clears the same five.
        bnWebViewClient = new BnWebViewClient(context);
        bnWebViewClient.setBnWebIntercept(BnWebView.this);
        bnWebViewClient.setBnWebExternalIntercept(BnWebView.this);
        bnWebViewClient.setBnWebHttpIntercept(BnWebView.this);
        bnWebViewClient.setBnOnProgressListener(this);
        bnWebViewClient.setBnWebOtherIntercept(this);

        BnWebChromeClient webChromeClient = new BnWebChromeClient();
        webChromeClient.setBnWebFileChoseListener(this);
        webChromeClient.setBnOnProgressListener(this);

        mWebView.setWebViewClient(bnWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
    }

    /**
     * Only turns scrollbars off; passing true leaves their current state unchanged.
     */
    public void setScrollShow(boolean isShow) {
        if (!isShow) {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
        }
    }

    public void loadData(String html) {
        if (mWebView != null) {
            // With a null base URL the page loads as about:blank, so relative links in the html
            // have no site to resolve against.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void externalInterceptResult(String channel, String url) {
        SmallLog.show("webview", "intercept external: " + channel + "   " + url);
        int what = -1;
        switch (channel) {
            case "weixin":
                what = 0;
                break;
        }
        switch (what) {
            case 0:
                interceptFromWx(url);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean httpInterceptResult(String url) {
        SmallLog.show("webview", "intercept http: " + url);
        interceptFromHttp(url);
        // Without a listener (BnFullscreenWebDialog) the WebView loads the link itself.
        return onHttpInterceptListener != null;
    }

    @Override
    public void httpFileEndResult(String url) {
        SmallLog.show("webview", "intercept file: " + url);

        try {
            Intent openInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment == null) {
                context.startActivity(openInt);
            } else {
                fragment.startActivity(openInt);
            }
        } catch (Exception e) {
            SmallLog.show("webview", "intercept file and into app error: " + e.getMessage());
        }
    }

    @Override
    public void interceptResult(String[] ss) {
        SmallLog.show("webview", "intercept bn: " + ss[1]);

        int what = -1;
        switch (ss[1]) {
            case "go":
                what = 1;
                break;
            case "pclose":
                what = 0;
                break;
            case "fly":
                what = 2;
                break;
            case "chgpwd":
                what = 3;
                break;
            case "copy":
                what = 4;
                break;
            case "wftmini":
                what = 5;
                break;
        }

        switch (what) {
            case 0:
                interceptFromClose(ss);
                break;
            case 1:
                interceptFromGo(ss);
                break;
            case 2:
                interceptFromFly(ss);
                break;
            case 3:
                interceptFromChgpwd(ss);
                break;
            case 4:
                interceptFromCopy(ss);
                break;
            case 5:
                interceptFromWxMini(ss);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the whole array through unchanged.
     */
    protected void interceptFromWxMini(String[] ss) {
        if (onBnInterceptListener == null) {
            return;
        }
        onBnInterceptListener.interceptFromWxMini(ss);
    }

    /**
     * Two or fewer elements send state 0; a third element "1" or "2" sends that number, and any
     * other third element sends nothing. For example, a length-3 array with ss[2] "2" calls
     * interceptClos(2).
     */
    protected void interceptFromClose(String[] ss) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (ss.length <= 2) {
            onBnInterceptListener.interceptClos(0);
            return;
        }
        if (ss[2].equals("1")) {
            onBnInterceptListener.interceptClos(1);
        } else if (ss[2].equals("2")) {
            onBnInterceptListener.interceptClos(2);
        }
    }

    /**
     * Exactly three elements give a URL with no referer, and four give URL and referer; any other
     * length is ignored. Arguments are passed without URL-decoding.
     */
    protected void interceptFromGo(String[] ss) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (ss.length == 3) {
            onBnInterceptListener.interceptGo(ss[2], null);
        } else if (ss.length == 4) {
            onBnInterceptListener.interceptGo(ss[2], ss[3]);
        }
    }

    /**
     * Needs no listener. The third element is URL-decoded first, so "%3A%2F%2F" becomes "://";
     * decode or launch errors are only printed.
     */
    protected void interceptFromFly(String[] ss) {
        if (ss.length > 2) {
            try {
                String url = URLDecoder.decode(ss[2], "utf-8");
                Intent openInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (fragment == null) {
                    context.startActivity(openInt);
                } else {
                    fragment.startActivity(openInt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the raw third element; shorter arrays are ignored.
     */
    protected void interceptFromChgpwd(String[] ss) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (ss.length > 2) {
            onBnInterceptListener.interceptChgpwd(ss[2]);
        }
    }

    protected void interceptFromCopy(String[] ss) {
        if (ss.length > 2) {
            try {
                // If decoding throws, the catch skips both the clipboard write and the toast.
                String str = URLDecoder.decode(ss[2], "utf-8");
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", str);
                if (clipData != null && cmb != null) {
                    cmb.setPrimaryClip(clipData);
                }
                ToastUtils.show(context.getResources().getString(
                        UIManager.getString(context, BnR.string.bn_copy_success)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The life listener runs before the launch. With a fragment, the launch uses request code 51
     * and only happens while the fragment is added; a detached fragment launches nothing.
     */
    protected void interceptFromWx(String url) {
        if (isWxClientAvailable(context)) {
            if (onInterceptLifeListener != null) {
                onInterceptLifeListener.beforeActivon("weixin");
            }
            Intent openInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment == null) {
                context.startActivity(openInt);
            } else {
                if (fragment.isAdded()) {
                    fragment.startActivityForResult(openInt, 51);
                }
            }
        } else {
            ToastUtils.show("请检查是否已安装微信APP");
        }
    }

    /**
     * Walks the full installed-package list for one fixed package name and stops at the first
     * match.
     */
    private boolean isWxClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without a listener the URL is only logged by the caller.
     */
    protected void interceptFromHttp(String url) {
        if (onHttpInterceptListener != null) {
            onHttpInterceptListener.interceptHttp(url);
        }
    }

    /**
     * interceptClos receives 0, 1 or 2 from the close command.
     */
    public interface OnBnInterceptListener {
        void interceptGo(String url, String referer);

        void interceptClos(int state);

        void interceptChgpwd(String params);

        void interceptFromWxMini(String[] ss);
    }

    public interface OnExternalInterceptListener {

    }

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener) {
        this.onExternalInterceptListener = onExternalInterceptListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    public void setOnInterceptLifeListener(OnInterceptLifeListener onInterceptLifeListener) {
        this.onInterceptLifeListener = onInterceptLifeListener;
    }

    public void setOnFileChoseListener(OnFileChoseListener onFileChoseListener) {
        this.onFileChoseListener = onFileChoseListener;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Marks the load as running; the timer and onPageRealFinish both depend on this being 1.
        loadState = 1;
        // 启动全局超时监听
        if (timeOut > 0) {
            // Removing the pending runnable restarts the countdown, so with 15000 ms a redirect at
            // 10 s moves the stop to 15 s after that redirect.
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.postDelayed(timeRunnable, timeOut);
        }

        if (onProgressListener != null) {
            onProgressListener.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (onProgressListener != null) {
            onProgressListener.onPageFinished(webView, url);
        }
    }

    /**
     * The flag is set before stopLoading so the next onPageRealFinish reports onPageTimeOut
     * instead of success.
     */
    private void loadTimeOut() {
        isTimeOut = true;
        mWebView.stopLoading();
    }

    @Override
    public void onPageRealFinish(WebView webView) {
        // A repeated finish after the state returned to 0 is dropped; a finish after an error
        // (state 2) still passes.
        if (loadState == 0) {
            return;
        }
        loadState = 0;
        if (onProgressListener != null) {
            // 正常加载完成或者非超时错误
            if (!isTimeOut) {
                onProgressListener.onPageRealFinish(webView);
                if (timeHandler != null) {
                    // On success the pending timer is cancelled; on timeout it has already run.
                    timeHandler.removeCallbacks(timeRunnable);
                }
            } else {
                // 超时操作
                onProgressListener.onPageTimeOut();
            }
        }

        // Cleared so the next load starts without the timeout flag.
        isTimeOut = false;
    }

    @Override
    public void onPageError(WebView webView) {
        // State 2 makes a later timer run a no-op, since the runnable only acts on 1.
        loadState = 2;
        if (onProgressListener != null) {
            onProgressListener.onPageError(webView);
        }
        isTimeOut = false;
    }

    @Override
    public void telInterceptResult(String url) {
        SmallLog.show("webview", "intercept tel: " + url);
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent openInt = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (fragment == null) {
                context.startActivity(openInt);
            } else {
                fragment.startActivity(openInt);
            }
        } catch (Exception e) {
            SmallLog.show("webview", "intercept tel and into app error: " + e.getMessage());
        }
    }

    @Override
    public void otherInterceptResult(String url) {
        SmallLog.show("webview", "intercept other: " + url);
        try {
            Intent openInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment == null) {
                context.startActivity(openInt);
            } else {
                fragment.startActivity(openInt);
            }
        } catch (Exception e) {
            SmallLog.show("webview", "intercept other and into app error: " + e.getMessage());
        }
    }

    @Override
    public void getFile(ValueCallback uri) {
        if (onFileChoseListener != null) {
            onFileChoseListener.getFile(uri);
        } else {
            uri.onReceiveValue(null);
        }
    }

    /**
     * Only the view client is detached; the chrome client and this object's own listeners stay
     * set.
     */
    public void cancelAllListener() {
        bnWebViewClient.setBnWebIntercept(null);
        bnWebViewClient.setBnWebExternalIntercept(null);
        bnWebViewClient.setBnWebHttpIntercept(null);
        bnWebViewClient.setBnOnProgressListener(null);
        bnWebViewClient.setBnWebOtherIntercept(null);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public interface OnProgressListener {
        void onPageStarted(WebView webView, String url, Bitmap bitmap);

        void onPageFinished(WebView webView, String url);

        void onPageRealFinish(WebView webView);// 页面加载成功

        void onPageError(WebView view);// 页面加载失败

        void onPageTimeOut();// 页面超时
    }

    /**
     * 网页选择文件监听
     */
    public interface OnFileChoseListener {
        void getFile(ValueCallback uri);
    }

    /**
     * 特殊处理页面的回掉
     */
    public interface OnInterceptLifeListener {
        void beforeActivon(String type); // 在启动Action之前执行
    }

    /**
     * The caller adds this view to its layout; it is the single instance made in the constructor.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Takes effect at the next onPageStarted; zero or less turns the timer off.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

}
