package com.jaltano.bnsmallsdk.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** J19: the SDK's web pages (update notes, full-screen web dialog) and their link intercepts. */
public class WebJobTest extends AppTestBase {

    static final String PAGE = "https://api.example/files/page.html";

    /** Records every WebView load with its headers (f23ed13e://go sends a Referer). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every test run with this shadow. Tests that read it clear it first.
         */
        static final List<String> LOADS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            LOADS.add(url + " " + headers);
        }
    }

    @After
    public void restoreApp() {
        UpdateJobTest.setApp("10001");
    }

    private static String enc(String s) throws Exception {
        // Encoding keeps slashes and colons inside one path segment. For example, "code: 42/x"
        // becomes "code%3A+42%2Fx".
        return URLEncoder.encode(s, "UTF-8");
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void updateNotesHandleIntercepts() throws Exception {
        Result result = new Result();
        WebView web = UpdateJobTest.notes(UpdateJobTest.initAs(activity, "10002", result));
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://copy/" + enc("code: 42/x")));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code: 42/x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.bn_copy_success), ShadowToast.getTextOfLatestToast());

        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://fly/" + enc(PAGE + "?a=1")));
        Intent fly = started();
        assertEquals(Intent.ACTION_VIEW, fly.getAction());
        assertEquals(PAGE + "?a=1", fly.getDataString());

        // go loads the page in the prompt's own web view.
        RecordingWebView.LOADS.clear();
        // The second encoded segment is sent as the Referer header.
        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://go/" + enc(PAGE) + "/" + enc("https://api.example/")));
        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://go/" + enc(PAGE + "?b=2")));
        assertEquals(2, RecordingWebView.LOADS.size());
        assertEquals(PAGE + " {Referer=https://api.example/}", RecordingWebView.LOADS.get(0));
        assertTrue(RecordingWebView.LOADS.get(1).startsWith(PAGE + "?b=2 "));
        // With only one segment, no Referer header is added.
        assertFalse(RecordingWebView.LOADS.get(1).contains("Referer"));
        assertEquals(PAGE + "?b=2", shadowOf(web).getLastLoadedUrl());

        // weixin: without WeChat a toast, with it the link goes to WeChat.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        assertNull(started());
        assertEquals("请检查是否已安装微信APP", ShadowToast.getTextOfLatestToast());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(app.getPackageManager()).installPackage(wx);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        assertEquals("weixin://dl/business/?t=1", started().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Without a dialer app the link does nothing.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        // Reset so later starts in this test are recorded again.
        shadowOf(app).checkActivities(false);

        // A file by yh_file_endings and any other scheme go to an outside app.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://api.example/files/guide.pdf"));
        assertEquals("https://api.example/files/guide.pdf", started().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.demopuzzle"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // pclose on the optional prompt closes it, and init reports.
        assertFalse(result.done());
        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://pclose"));
        waitFor(result::done);
        assertEquals(1, result.code);
    }

    @Test
    public void fullscreenPageShowsLoadingErrorReloadAndCloses() throws Exception {
        // As a float ad with jump_type 2 shows it (BnFloatAdManager.showWebView).
        BnFullscreenWebDialog dialog = BnFullscreenWebDialog.newInstance();
        dialog.setData(PAGE);
        // A value of 1 hides the title bar, which is checked right after.
        dialog.setIsHideBar(1);
        dialog.show(activity.getFragmentManager(), "fullscreen_web_dialog");
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.yh_rl_title).getVisibility());
        TextView state = (TextView) dialog.getDialog().findViewById(R.id.yh_tv_empty_hide);
        View reload = dialog.getDialog().findViewById(R.id.yh_tv_empty_reload);
        View overlay = (View) state.getParent();
        // The web view is the first child of the container that also holds the state overlay.
        WebView web = (WebView) ((ViewGroup) overlay.getParent()).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, overlay.getVisibility());

        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(activity.getString(R.string.bn_web_loading_now), state.getText().toString());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.yh_pb_empty_load).getVisibility());
        assertEquals(View.GONE, reload.getVisibility());
        // Progress 80 counts as loaded and hides the overlay.
        chrome.onProgressChanged(web, 80);
        assertEquals(View.GONE, overlay.getVisibility());
        // The page's own links (and redirects) load in the dialog.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "?next"));

        // It moved on and failed: the error stays until reload, which loads the dialog's page.
        web.loadUrl(PAGE + "?next");
        client.onPageStarted(web, PAGE + "?next", null);
        // After an error, even progress 100 keeps the overlay showing the error.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE + "?next");
        chrome.onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(activity.getString(R.string.bn_web_loading_error), state.getText().toString());
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        // Reload goes back to the dialog's own page, not the ?next URL that failed.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // A redirect starts the 15 s anew.
        client.onPageStarted(web, PAGE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        client.onPageStarted(web, PAGE + "?redirected", null);
        // 20 s in total, but only 10 s since the last onPageStarted. No timeout, so progress 80
        // still hides the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        chrome.onProgressChanged(web, 80);
        assertEquals(View.GONE, overlay.getVisibility());

        // A load still running after 15 s ends as an error.
        client.onPageStarted(web, PAGE, null);
        // 15 s with no progress reaches the timeout, so progress 61 afterwards no longer hides the
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        chrome.onProgressChanged(web, 61);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(activity.getString(R.string.bn_web_loading_error), state.getText().toString());

        assertTrue(client.shouldOverrideUrlLoading(web, "f23ed13e://pclose/1"));
        // The close is posted, so the looper has to run before the dialog is removed and the web
        // view destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void bannerPagesAttachAndLeave() {
        // Nothing shows a BnBannerView yet, so the test builds it.
        BnBannerView banner = new BnBannerView(activity);
        banner.setAdapter(new ArrayList<>());
        // contentView and viewPager are private, so reflection attaches the banner at 720x360.
        activity.addContentView(ReflectionHelpers.getField(banner, "contentView"), new ViewGroup.LayoutParams(720, 360));
        BnViewPager pager = ReflectionHelpers.getField(banner, "viewPager");
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pager.layout(0, 0, 720, pager.getMeasuredHeight());
        assertEquals(2, pager.getChildCount());
        // Even after moving to position 2, the pager keeps two child pages.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getChildCount());
    }
}
