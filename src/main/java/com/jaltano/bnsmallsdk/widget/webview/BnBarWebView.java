/*
 * Builds a web page panel from two inflated layouts: a title bar with back, close, refresh and
 * title, over a content frame that holds a WebView with an empty view stacked on top for loading
 * and error states. A caller constructs it, adds getContentView() to its own layout and passes the
 * page through setAdapter, which also decides whether the empty view is attached. Progress
 * callbacks from a BnWebView drive the shared loadState field and switch the empty view between
 * its loading and error looks. Close and the empty view's reload button go to the
 * OnAcitonListener, while back and refresh act on the WebView directly.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

public class BnBarWebView {

    private Context context;
    private FrameLayout flContent;
    private RelativeLayout rlTitle;
    private View barWebView;
    private View emptyView;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivRefresh;
    private TextView tvTitle;

    private BnWebView bnWebView;
    private WebView mWebView;

    private TextView tvEmptyHide;
    private TextView tvEmptyReload;
    private ImageView ivEmptyPic;
    private ProgressBar pbEmptyLoad;

    /**
     * Read only inside setAdapter, so setIsEmptyView must be called before setAdapter to have any
     * effect.
     */
    private boolean isEmptyView = true;
    /**
     * State 2 is sticky: only onPageStarted moves it away from 2 (to 1), so finish callbacks
     * arriving after an error or timeout leave the error view showing.
     */
    private int loadState = 0;   //0 加载结束  1 正在加载   2  加载错误

    /**
     * A value of 1 hides the title bar once, in initView; any other value leaves it shown, and
     * setBarState can change it later.
     */
    private int isHideBar = 0;

    public BnBarWebView(Context context) {
        this(context, 0);
    }

    /**
     * The flag is stored before init runs because initView reads it.
     */
    public BnBarWebView(Context context, int isHideBar) {
        this.context = context;
        this.isHideBar = isHideBar;
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        // Inflated with a null parent, so the panel is attached nowhere until the caller adds
        // getContentView() to a parent.
        barWebView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.yh_barwebview), null);
        rlTitle = (RelativeLayout) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_rl_title));
        flContent = (FrameLayout) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_fl_content));
        ivBack = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_back));
        ivClose = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_close));
        ivRefresh = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_update));
        tvTitle = (TextView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_tv_title));

        // Inflated here, but it only enters the content frame when setAdapter runs with
        // isEmptyView true.
        emptyView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.bn_web_emptyview), null);
        tvEmptyHide = emptyView.findViewById(UIManager.getID(context, BnR.id.yh_tv_empty_hide));
        tvEmptyReload = emptyView.findViewById(UIManager.getID(context, BnR.id.yh_tv_empty_reload));
        ivEmptyPic = emptyView.findViewById(UIManager.getID(context, BnR.id.yh_iv_empty_pic));
        pbEmptyLoad = emptyView.findViewById(UIManager.getID(context, BnR.id.yh_pb_empty_load));

        if (isHideBar == 1) {
            rlTitle.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcitonListener != null) {
                    onAcitonListener.close();
                }
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh and back do nothing until setAdapter has supplied a WebView.
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
        // The error screen's reload goes to the listener rather than to mWebView.reload, so the
        // owner decides what to load; the fullscreen dialog loads its initial url again.
        tvEmptyReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcitonListener != null) {
                    onAcitonListener.reload();
                }
            }
        });
    }

    /**
     * With a plain WebView, if no BnWebView was ever passed, addWebLoadListener returns early, so
     * the empty view is added hidden and nothing ever shows it.
     */
    public void setAdapter(WebView webView) {
        this.mWebView = webView;
        this.mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Clearing first makes repeated calls replace the old page and empty view instead of
        // stacking them; the WebView goes in before the empty view so the empty view draws above
        // it.
        flContent.removeAllViews();
        flContent.addView(this.mWebView);
        addEmptyView();
    }

    /**
     * Also keeps the BnWebView so that its progress callbacks can drive the empty view.
     */
    public void setAdapter(BnWebView bnWebView) {
        this.bnWebView = bnWebView;
        this.mWebView = bnWebView.getWebView();
        this.mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.removeAllViews();
        flContent.addView(this.mWebView);
        addEmptyView();
    }

    private void addEmptyView() {
        if (isEmptyView) {
            // Sized to match the WebView so it covers the whole page when shown; it starts GONE
            // until a load begins.
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            flContent.addView(emptyView);
            emptyView.setVisibility(View.GONE);
            addWebLoadListener();
        }
    }

    private void addWebLoadListener() {
        // Both are needed: bnWebView supplies the callbacks and its WebView supplies the page
        // title.
        if (this.bnWebView == null || this.mWebView == null) {
            return;
        }
        this.bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load resets an earlier error state (2) to loading (1) and covers the
                // page with the spinner.
                loadState = 1;
                emptyView.setVisibility(View.VISIBLE);
                showEmptyLoad();
                // Clears the previous page's title while the new one loads; onPageRealFinish fills
                // it in again.
                if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                    tvTitle.setText("");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only records the end of loading; the overlay is hidden in onPageRealFinish, not
                // here.
                if (loadState != 2) {
                    loadState = 0;
                }
            }

            @Override
            public void onPageRealFinish(WebView view) {
                // Example: an error sets loadState to 2 and shows the error view; a later
                // onPageRealFinish then skips this block, so the error view stays until
                // onPageStarted resets the state. Otherwise the page title replaces any title set
                // through setTitle.
                if (loadState != 2) {
                    loadState = 0;
                    emptyView.setVisibility(View.GONE);
                    if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                        tvTitle.setText(bnWebView.getWebView().getTitle());
                    }
                }
            }

            @Override
            public void onPageError(WebView view) {
                // Error and timeout share the same handling: mark state 2 and switch the overlay
                // to the error look with its reload button.
                loadState = 2;
                emptyView.setVisibility(View.VISIBLE);
                showEmptyError();
            }

            @Override
            public void onPageTimeOut() {
                loadState = 2;
                emptyView.setVisibility(View.VISIBLE);
                showEmptyError();
            }
        });


    }

    /**
     * Only changes the empty view's contents; emptyView must be made visible separately, as the
     * progress callbacks do.
     */
    public void showEmptyLoad() {
        tvEmptyHide.setText(context.getResources().getString(UIManager.getString(context, BnR.string.bn_web_loading_now)));
        tvEmptyReload.setVisibility(View.GONE);
        ivEmptyPic.setVisibility(View.GONE);
        pbEmptyLoad.setVisibility(View.VISIBLE);
    }

    public void showEmptyError() {
        tvEmptyHide.setText(context.getResources().getString(UIManager.getString(context, BnR.string.bn_web_loading_error)));
        tvEmptyReload.setVisibility(View.VISIBLE);
        ivEmptyPic.setVisibility(View.VISIBLE);
        pbEmptyLoad.setVisibility(View.GONE);
    }

    public View getContentView() {
        return barWebView;
    }

    /**
     * Each visibility setter skips a null view and uses GONE, so a hidden item also gives up its
     * space in the bar.
     */
    public void setBarState(boolean showState) {
        if (rlTitle == null) {
            return;
        }
        rlTitle.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    public void setBackState(boolean showState) {
        if (ivBack == null) {
            return;
        }
        ivBack.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    public void setTitleState(boolean showState) {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    public void setUpdateState(boolean showState) {
        if (ivRefresh == null) {
            return;
        }
        ivRefresh.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    public void setCloseState(boolean showState) {
        if (ivClose == null) {
            return;
        }
        ivClose.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    public void setIsEmptyView(boolean isEmptyView) {
        this.isEmptyView = isEmptyView;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Null until set; while it is null, close and empty-view reload clicks do nothing.
     */
    private OnAcitonListener onAcitonListener;

    public void setOnAcitonListener(OnAcitonListener onAcitonListener) {
        this.onAcitonListener = onAcitonListener;
    }

    public interface OnAcitonListener {

        void close();

        void reload();
    }
}
