/*
 * Shows a web page in a full-screen dialog fragment with a transparent window, placing a
 * BnBarWebView in its content frame and a new BnWebView inside that. The url from setData and the
 * flag from setIsHideBar are read only when init builds the views, so both must be set before the
 * dialog is shown. The dialog also answers BnWebView's intercept callbacks: close requests dismiss
 * it, go requests load another address into the same WebView, and the others are ignored.
 * Dismissal destroys that WebView.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BnFullscreenWebDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener {

    private FrameLayout flContent;

    private BnBarWebView bnBarWebView;
    private BnWebView bnWebView;

    private String url;

    private int isHideBar = 0;

    public static BnFullscreenWebDialog newInstance() {
        Bundle args = new Bundle();
        BnFullscreenWebDialog fragment = new BnFullscreenWebDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_webfullscreen);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_fullscreen_dialog);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));
        // The bar is built before the BnWebView; setAdapter at the end inserts the page and hooks
        // up the loading and error overlay.
        bnBarWebView = new BnBarWebView(getActivity(), isHideBar);
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.addView(bnBarWebView.getContentView());
        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                BnFullscreenWebDialog.this.onClose();
            }

            @Override
            public void reload() {
                // Loads the initial url again, not the address the WebView last tried.
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });
        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        // With no url set the page stays blank, since nothing else starts a first load here.
        if (url != null) {
            bnWebView.getWebView().loadUrl(url);
        }
        bnBarWebView.setAdapter(bnWebView);
    }

    public void setData(String url) {
        this.url = url;
    }

    @Override
    public void interceptChgpwd(String url) {

    }

    /**
     * The state value is not used; every close request ends in onClose.
     */
    @Override
    public void interceptClos(int state) {
        onClose();
    }

    @Override
    public void interceptGo(String url, String referer) {
        // Loads in the dialog's own BnWebView, so the page shows here and is destroyed with it.
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        // Example: a referer of "x%2Fy" is sent as "x/y" alongside the decoded url; an empty
        // referer loads the decoded url with no extra headers; an empty url loads nothing in
        // either branch, and a decoding exception is caught so nothing loads either.
        if (!TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> headers = new HashMap<>();
                    // Both URLs arrive percent-encoded; referer becomes the Referer header for
                    // loading url.
                    headers.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), headers);
                } catch (Exception e) {

                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                try {
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Destroys the dialog's WebView, which interceptGo loads into as well.
        if (this.bnWebView != null && this.bnWebView.getWebView() != null) {
            this.bnWebView.getWebView().destroy();
        }
    }

    /**
     * Read only when the views are built, so calling it after the dialog is shown has no effect.
     */
    public void setIsHideBar(int hideBar) {
        this.isHideBar = hideBar;
    }

    @Override
    public void interceptFromWxMini(String[] arrUrl) {

    }

}
