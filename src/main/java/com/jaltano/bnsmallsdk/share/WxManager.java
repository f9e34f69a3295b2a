/*
 * Sends a web-page share to WeChat, either to a chat or to the timeline, and reports one result
 * per request through OnShareResult. init creates and registers the WeChat API from the share app
 * id in the init data, then sets wxState to 1. share builds a WXMediaMessage, downloads the
 * thumbnail and then sends the request. The outcome is kept in lazyWxState, lazyCode and
 * lazyMessage: toWxsendMessage or wxShareResult records it, and backWxsendMessage delivers it and
 * returns to idle. While a request is outstanding, any further share call is answered at once with
 * the stored code and message.
 */
package com.jaltano.bnsmallsdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WxManager {

    private IWXAPI wxAPI;
    /**
     * Set to 1 only after init has registered an app id; while it is 0, share reports at once and
     * the other entry points ignore their calls.
     */
    private int wxState = 0;
    /**
     * Request state: 0 idle, 1 sent by share, 2 after toWxsendMessage, 3 after wxShareResult;
     * backWxsendMessage resets it to 0.
     */
    private int lazyWxState = 0;
    /**
     * Code that callBackResult delivers: 0 by default, 1 after toWxsendMessage, or whatever
     * wxShareResult passes in.
     */
    private int lazyCode = 0;
    private String lazyMessage = "微信分享失败";

    private int type;

    private OnShareResult onShareResult;

    public void init() {
        wxState = 0;
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        if (initEntity != null && !TextUtils.isEmpty(initEntity.getWxshare_appid())) {
            String appId = initEntity.getWxshare_appid();
            SmallLog.show("WxManager", "wx app id " + appId);
            wxAPI = WXAPIFactory.createWXAPI(BnSmallManager.getInstance().getContext(), appId, true);
            wxAPI.registerApp(appId);
            wxState = 1;
        }
    }

    public IWXAPI getWxAPI() {
        return wxAPI;
    }

    public void share(int type, final BnShareInfoEntity entity, final OnShareResult onShareResult) {
        SmallLog.show("WxManager", "wx share type is " + type);
        if (onShareResult == null) {
            return;
        }
        // Reports the stored code and message, which stay at 0 and the default failure text until
        // a request records something else.
        if (wxState == 0) {
            onShareResult.result(lazyCode, lazyMessage);
            return;
        }

        // A request is still outstanding, so this call gets that request's current code and
        // message and does not replace its callback.
        if (lazyWxState != 0) {
            onShareResult.result(lazyCode, lazyMessage);
            return;
        }
        // Marked busy before the asynchronous download, so a second share made during the download
        // is turned away by the check above.
        lazyWxState = 1;
        cleanLazyData();
        this.onShareResult = onShareResult;
        this.type = type;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = entity.getJump_url();
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = entity.getTitle();
        msg.description = entity.getDescribe();
        // The thumbnail is optional: a null bitmap from an empty URL, a failed download or
        // undecodable data still sends the share, just without a thumbnail.
        downloadPicToBitmap(entity.getImg_url(), new DownloadPicCallBack() {
            @Override
            public void result(Bitmap bitmap) {
                if (bitmap != null) {
                    msg.setThumbImage(bitmap);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // Type 0 sends to a chat session and 1 to the timeline, matching the
                // ShareViewEntity codes; the statistics upload and the WxShareHelper flag follow
                // only a request that was actually sent.
                if (type == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxAPI.sendReq(req);
                    StatisticsSdk.getInstance().uploadShare("sharereq", null);
                    WxShareHelper.getInstance().ToWx();
                } else if (type == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxAPI.sendReq(req);
                    StatisticsSdk.getInstance().uploadShare("sharereq", null);
                    WxShareHelper.getInstance().ToWx();
                }
            }
        });

    }

    private void cleanLazyData() {
        lazyCode = 0;
        lazyMessage = "微信分享失败";
    }

    public void toWxsendMessage() {
        SmallLog.show("WxManager", "toWxsendMessage");
        if (lazyWxState == 0) {
            return;
        }
        if (wxState == 0) {
            return;
        }
        // Records success ahead of time: unless wxShareResult overrides it later,
        // backWxsendMessage reports code 1 with the success message.
        lazyWxState = 2;
        lazyCode = 1;
        lazyMessage = "分享成功";
    }

    public void backWxsendMessage() {
        if (lazyWxState == 0) {
            return;
        }
        if (wxState == 0) {
            return;
        }
        // Delivers first and clears afterwards, so the callback sees the recorded result and the
        // next share starts idle with the default failure values.
        callBackResult();
        cleanLazyData();
        lazyWxState = 0;
    }

    public void wxShareResult(int code, String message) {
        if (lazyWxState == 0) {
            return;
        }
        if (wxState == 0) {
            return;
        }
        // Replaces whatever toWxsendMessage recorded and holds it until backWxsendMessage delivers
        // it.
        lazyWxState = 3;
        lazyCode = code;
        lazyMessage = message;
    }

    private void callBackResult() {
        // Only a success (code 1) is counted, uploaded as sharesucc with the WeChat app id and
        // type 2.
        if (lazyCode == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("id", BnSmallManager.getInstance().getInitEntity().getWxshare_appid());
            map.put("type", "2");
            StatisticsSdk.getInstance().uploadShare("sharesucc", map);
        }
        if (onShareResult != null) {
            onShareResult.result(lazyCode, lazyMessage);
        }
    }

    private String buildTransaction(final String type) {
        // Gives each request its own tag: for example, the prefix "webpage" with a current time of
        // 12345 ms gives "webpage12345"; a null prefix yields only the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public interface DownloadPicCallBack {
        void result(Bitmap bitmap);
    }

    /**
     * Hands the callback the decoded bitmap, or null when the URL is empty, the request fails or
     * decoding throws; a null callback makes the method do nothing.
     */
    private void downloadPicToBitmap(String url, final DownloadPicCallBack downloadPicCallBack) {
        if (downloadPicCallBack == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            downloadPicCallBack.result(null);
            return;
        }
        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        bnHttpHelper.download(url, null, 0L, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SmallLog.show("WxManager", "download pic error " + e.getMessage());
                downloadPicCallBack.result(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    // decodeStream returns null for data it cannot decode, and the caller treats
                    // that like a missing image.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    downloadPicCallBack.result(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadPicCallBack.result(null);
                } finally {
                    // The body stream is closed whether decoding succeeded or not.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
