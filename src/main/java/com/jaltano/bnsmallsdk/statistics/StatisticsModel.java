/*
 * Builds protobuf statistics reports for ads, shares, duration events and game roles, each stamped
 * with a common app/device header from getCommon, and sends them as Base64 payloads in a GET query
 * string. Before each request, the URL is queued in BnQueueFileManager under a time-stamped key.
 * The response callback removes it only when the reply counts as delivered, so an entry that is
 * never confirmed stays queued. uploadCache resends such a queued URL and hands the result and key
 * back to its caller. Each report method except uploadBnVideoClick stops early when no uid is set.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;

/**
 * 统计数据获取、处理
 */
public class StatisticsModel {

    /**
     * 上传广告信息，值为 -1 或 null 的字段不上报
     */
    public void uploadAd(int type, int ad, int adunion, String adunionad, String event, Map<String, String> extra, long reqTime) {
        // Without a uid nothing is built, queued or sent, and the caller gets no signal beyond the
        // log line.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadAd error , uid is null");
            return;
        }
        long reportTime = System.currentTimeMillis();


        // Only the common header and event are always set. Every field below is set only when it
        // differs from its missing marker (-1 or null), so absent values are left out of the
        // message rather than sent as -1.
        Report.QDSDKLogAd.Builder builder = Report.QDSDKLogAd.newBuilder().setCommon(getCommon()).setEvent(event);
        if (reqTime != -1) {
            builder.setReqTime(reqTime);
        }
        if (type != -1) {
            builder.setType(type);
        }
        if (ad != -1) {
            builder.setAd(ad);
        }
        if (adunion != -1) {
            builder.setAdunion(adunion);
        }
        if (adunionad != null) {
            builder.setAdunionad(adunionad);
        }
        // An empty map is treated like null and adds nothing.
        if (extra != null && extra.size() > 0) {
            builder.putAllExtra(extra);
        }
        // reportTime is the current wall-clock time in milliseconds, so this only keeps a zero or
        // negative clock reading out of the report.
        if (reportTime > 0) {
            builder.setReportTime(reportTime);
        }

        Report.QDSDKLogAd logAd = builder.build();
        // The protobuf bytes go Base64-encoded on one line into the query string, with '+', '/'
        // and '=' URL-escaped.
        String url = "https://stats.example/qda1/ad?" + Uri.encode(Base64.encodeToString(logAd.toByteArray(), Base64.NO_WRAP));

        // The URL is queued before the request goes out. If the request never completes, the entry
        // stays queued and can be resent, as uploadCache does with a URL and key. The key is the
        // prefixed event plus the time string from getKey, e.g. "AD_" + "show" + now.
        final String finalKey = getKey("AD_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        // Ad, share, game and cache uploads build the helper with setRequestTime(4, true) and
        // setTime(30). uploadDur uses a default builder instead.
        BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(4, true).setTime(30).build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    // The queued copy is removed only when the success callback carries code 1.
                    // Any other code leaves it queued for a resend.
                    if (code == 1) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    // An error callback with code 200 is also treated as delivered and dequeues
                    // the entry. Other error codes leave it queued.
                    if (code == 200) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }
            });
        }
    }

    /**
     * 上传分享统计
     */
    public void uploadShare(String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadShare error , uid is null");
            return;
        }

        // Share reports reuse the push message type and endpoint that uploadDur uses. In the
        // queue, only the SHARE_ key prefix tells the two apart.
        Report.QDSDKLogPush.Builder builder = Report.QDSDKLogPush.newBuilder().setCommon(getCommon()).setEvent(event);
        if (extra != null && extra.size() > 0) {
            builder.putAllExtra(extra);
        }
        Report.QDSDKLogPush logPush = builder.build();
        String url = "https://stats.example/qda1/push?" + Uri.encode(Base64.encodeToString(logPush.toByteArray(), Base64.NO_WRAP));

        final String finalKey = getKey("SHARE_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(4, true).setTime(30).build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    if (code == 1) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    if (code == 200) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }
            });
        }
    }

    /**
     * 上传事件统计，并回调请求结果
     */
    public void uploadDur(String event, Map<String, String> extra, final BnDurCallBack bnDurCallBack) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadDur error , uid is null");
            return;
        }

        Report.QDSDKLogPush.Builder builder = Report.QDSDKLogPush.newBuilder().setCommon(getCommon()).setEvent(event);
        // Precondition: extra must be non-null here, because size() is called on it directly.
        if (extra.size() > 0) {
            builder.putAllExtra(extra);
        }
        Report.QDSDKLogPush logPush = builder.build();
        String url = "https://stats.example/qda1/push?" + Uri.encode(Base64.encodeToString(logPush.toByteArray(), Base64.NO_WRAP));

        final String finalKey = getKey("DUR_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        // Default helper settings, not the setRequestTime(4, true)/setTime(30) configuration used
        // by the ad, share, game and cache uploads.
        BnHttpHelper helper = new BnHttpHelper.Builder().build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    if (code == 1) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                    // The caller's callback hears 200 on every success callback whatever its code,
                    // while the queue entry is removed only when that code is 1.
                    if (bnDurCallBack != null) {
                        bnDurCallBack.result(200, msg);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    if (code == 200) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                    if (bnDurCallBack != null) {
                        // On error the raw code and message are passed through, so a 200 here
                        // means the same "delivered" that removed the queue entry.
                        bnDurCallBack.result(code, msg);
                    }
                }
            });
        }
    }

    /**
     * 统计游戏角色信息
     *
     * @param rid   角色 id，为空时不上报
     * @param rn    角色名，为空时不上报
     * @param rl    角色等级，-1 时不上报
     * @param event 游戏角色事件类型，不能为空
     */
    public void uploadGame(String rid, String rn, int rl, String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadGame error , uid is null");
            return;
        }
        // The event is mandatory for game reports, while rid, rn and rl are optional.
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsModel", "uploadGame error , event is null");
            return;
        }

        Report.QDSDKLogGame.Builder builder = Report.QDSDKLogGame.newBuilder().setCommon(getCommon()).setEvent(event);
        // Empty strings are skipped just like null, so the "" defaults from
        // StatisticsSdk.uploadGame never reach the message.
        if (!TextUtils.isEmpty(rid)) {
            builder.setRid(rid);
        }
        if (!TextUtils.isEmpty(rn)) {
            builder.setRn(rn);
        }
        if (rl != -1) {
            builder.setRl(rl);
        }
        if (extra != null && extra.size() > 0) {
            builder.putAllExtra(extra);
        }

        Report.QDSDKLogGame logGame = builder.build();

        // Game reports go to their own game endpoint, separate from the ad and push endpoints.
        String url = "https://stats.example/qda1/game?" + Uri.encode(Base64.encodeToString(logGame.toByteArray(), Base64.NO_WRAP));

        final String finalKey = getKey("GAME_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(4, true).setTime(30).build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    if (code == 1) {
                        SmallLog.show("StatisticsModel", "uploadGame finish");
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    if (code == 200) {
                        SmallLog.show("StatisticsModel", "uploadGame finish");
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }
            });
        }
    }

    /**
     * 上传缓存请求
     */
    public void uploadCache(String url, final String key, final CacheCallBack cacheCallBack) {
        SmallLog.show("StatisticsModel", "uploadCache");
        // No queue add or delete happens here. The key is only echoed back so the caller can
        // decide which queued entry to drop.
        BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(4, true).setTime(30).build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    if (cacheCallBack != null) {
                        // Success passes the server code through unchanged, so a delivered request
                        // shows up as 1, the same value the error path below produces for code
                        // 200.
                        cacheCallBack.result(code, key);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    if (cacheCallBack != null) {
                        // Error results are normalised so callers can test one value. Code 200
                        // becomes 1, the delivered code the other uploads check, and anything else
                        // becomes 0. Example: an error with code 200 yields result(1, key), and
                        // code 500 yields result(0, key).
                        int resultCode = 0;
                        if (code == 200) {
                            resultCode = 1;
                        }
                        cacheCallBack.result(resultCode, key);
                    }
                }
            });
        }
    }

    /**
     * 获取公共字段
     */
    public Report.QDSDKLogCommon getCommon() {
        // Each nullable value is replaced by "" when null, because generated protobuf setters
        // throw on null strings.
        String appId = BnSmallManager.getInstance().getAppId() == null ? "" : BnSmallManager.getInstance().getAppId();
        String uid = BnSmallManager.getInstance().getUid() == null ? "" : BnSmallManager.getInstance().getUid();
        int os = 0;
        // getOS() has to return a numeric string. If it can't be parsed, os stays 0.
        try {
            os = Integer.valueOf(DeviceInfoManager.getInstance().getOS());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String did = DeviceInfoManager.getInstance().getDeviceUUID() == null ? "" : DeviceInfoManager.getInstance().getDeviceUUID();
        String dn = DeviceInfoManager.getInstance().getDeviceName() == null ? "" : DeviceInfoManager.getInstance().getDeviceName();
        String osv = android.os.Build.VERSION.RELEASE;
        String sdkv = BnSmallManager.getInstance().getSdkVersion();
        String gv = BnSmallManager.getInstance().getGameVersion() == null ? "" : BnSmallManager.getInstance().getGameVersion();
        String imei = DeviceInfoManager.getInstance().getIMEI() == null ? "" : DeviceInfoManager.getInstance().getIMEI();
        String adid = BnSmallManager.getInstance().getAdid() == null ? "" : BnSmallManager.getInstance().getAdid();
        String andid = DeviceInfoManager.getInstance().getAndroidID() == null ? "" : DeviceInfoManager.getInstance().getAndroidID();
        String channel = BnSmallManager.getInstance().getJunhaiChannel() == null ? "" : BnSmallManager.getInstance().getJunhaiChannel();

        // The header is rebuilt on every call, so changes to uid, channel or device values show up
        // in the next report.
        return Report.QDSDKLogCommon.newBuilder().setAppid(appId).setUid(uid).setOs(os).setDid(did).setDn(dn).setOsv(osv).setSdkv(sdkv).setGv(gv)
                .setImei(imei).setAdid(adid).setAndid(andid).setChannel(channel).build();
    }

    /**
     * 上报必牛广告联盟点击
     * {
     * "__IMEI__":imei,"__OS__":2,//2表示安卓
     * "__APPID__":appid,"__ADPOS_ID__":adposid,
     * "__ADUNION__":adunion,
     * "__ADID__":adid
     * }
     */
    public void uploadBnVideoClick(String url, String adid, String adunion, String adposid, String appid) {
        // Unlike the protobuf reports, this needs no uid and sends a caller-supplied URL with
        // placeholders filled in.
        SmallLog.show("StatisticsModel", "upload bn click");
        if (TextUtils.isEmpty(url)) {
            SmallLog.show("StatisticsModel", "upload bn click error , url is null");
            return;
        }

        String appId = BnSmallManager.getInstance().getAppId() == null ? "" : BnSmallManager.getInstance().getAppId();
        String imei = DeviceInfoManager.getInstance().getIMEI() == null ? "" : DeviceInfoManager.getInstance().getIMEI();
        // Each placeholder is replaced wherever it occurs. __OS__ is always "2". The app id and
        // IMEI fall back to "" when null, while adposid, adunion and adid are used exactly as
        // passed.
        url = url.replace("__IMEI__", imei)
                .replace("__OS__", "2")
                .replace("__APPID__", appId)
                .replace("__ADPOS_ID__", adposid)
                .replace("__ADUNION__", adunion)
                .replace("__ADID__", adid);

        // Every click uses the same prefix, so queued click keys differ only by their time string.
        final String finalKey = getKey("GAME_BN_VIDEO_CLICK");
        BnQueueFileManager.getInstance().add(finalKey, url);

        // Only this upload uses setRequestTime(2, true). The other configured helpers pass 4.
        BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(2, true).setTime(30).build();
        if (helper != null && !TextUtils.isEmpty(url)) {
            helper.doGet(url, null, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    if (code == 1) {
                        SmallLog.show("StatisticsModel", "upload bn click finish");
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }

                @Override
                public void onError(String content, int code, String msg) {
                    super.onError(content, code, msg);
                    // Every error code is logged, but only 200 removes the queued entry.
                    SmallLog.show("StatisticsModel", "upload bn click result " + code + "  " + msg);
                    if (code == 200) {
                        BnQueueFileManager.getInstance().delete(finalKey);
                    }
                }
            });
        }
    }

    /**
     * 以当前时间拼接缓存 key，时间无效时返回 null
     */
    private String getKey(String str) {
        // The key is the given prefix with the current time string appended, e.g. "GAME_" +
        // "levelup" + now. If the time string is empty or equals the fixed sentinel value, the
        // method returns null instead of a key.
        String now = TimeUtil.unixDetailsTimeString();
        if (TextUtils.isEmpty(now) || "19970701000".equals(now)) {
            return null;
        }
        str += now;
        return str;
    }

    /**
     * Receives the key given to uploadCache together with the mapped result code: 1 when
     * delivered, 0 for other errors, or the raw code from a success callback.
     */
    public interface CacheCallBack {
        public void result(int code, String key);
    }
}
