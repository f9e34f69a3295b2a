/*
 * Public entry point for statistics. It holds one lazily created instance that owns a duration
 * helper and a leave-time helper. It also turns loosely typed parameter maps into the typed
 * arguments that StatisticsModel's upload methods expect. init must run first: the timer methods
 * do nothing until the helpers exist, while the upload methods create a fresh StatisticsModel per
 * call. getLeaveTime reads a stored leave timestamp from shared preferences and returns the
 * elapsed gap.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计入口
 */
public class StatisticsSdk {
    private static StatisticsSdk statisticsSdk;
    private StatisticsDurHelper statisticsDurHelper;
    private StatisticsLeaveHelper statisticsLeaveHelper;

    /**
     * Lazy creation with double-checked locking, so concurrent first calls share one instance.
     */
    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    /**
     * Until this runs, both helpers are null and durStart, durEnd, leaveStart and leaveEnd are
     * silently ignored. The duration helper retries before starting its timer, and calling init
     * again replaces both helpers.
     */
    public void init(long lifeid) {
        statisticsDurHelper = new StatisticsDurHelper(lifeid);
        statisticsDurHelper.retry();
        statisticsDurHelper.startTime();

        statisticsLeaveHelper = new StatisticsLeaveHelper();
    }

    /**
     * 上传广告行为
     */
    public void uploadAd(HashMap<String, Object> parms, String event, Map<String, String> extra) {
        SmallLog.show("StatisticsSdk", "uploadAd " + event);
        // A null map still uploads, with every optional field at its missing marker, so only the
        // header, event and extra go out. The event is not checked on this path.
        if (parms == null) {
            SmallLog.show("StatisticsSdk", "the upload params is null");
            StatisticsModel model = new StatisticsModel();
            model.uploadAd(-1, -1, -1, null, event, extra, -1);
            return;
        }

        // These markers are exactly the values StatisticsModel.uploadAd treats as absent.
        int type = -1, ad = -1, adunion = -1;
        String adunionad = null;
        long reqtime = -1;
        try {
            // Each key is read in its own try, so a wrongly typed value leaves only that field at
            // -1 or null. type and adunion must be boxed Integers, ad must be a numeric String
            // (e.g. "3" gives 3), and req_time must be a boxed Long. An Integer under req_time
            // fails the cast and stays -1.
            if (parms.containsKey("type")) {
                try {
                    type = (int) parms.get("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parms.containsKey("ad")) {
                try {
                    ad = Integer.valueOf((String) parms.get("ad"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parms.containsKey("adunion")) {
                try {
                    adunion = (int) parms.get("adunion");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parms.containsKey("adunionad")) {
                try {
                    adunionad = (String) parms.get("adunionad");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty event ends the whole method without uploading, since the return inside the
            // try exits the method. The check runs after the first four fields are parsed and
            // before req_time.
            if (TextUtils.isEmpty(event)) {
                return;
            }
            if (parms.containsKey("req_time")) {
                try {
                    reqtime = (long) parms.get("req_time");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            SmallLog.show("StatisticsSdk", "uploadAd error " + e.getMessage());
            e.printStackTrace();
        }

        StatisticsModel model = new StatisticsModel();
        model.uploadAd(type, ad, adunion, adunionad, event, extra, reqtime);
    }

    /**
     * 广告错误上传
     */
    public void uploadAdError(int code, String msg, HashMap<String, Object> parms) {
        Map<String, String> extra = new HashMap<>();
        // Error details travel in extra as strings under the event "err". For example, code 3 with
        // msg "timeout" gives {"code":"3","msg":"timeout"}.
        extra.put("code", String.valueOf(code));
        extra.put("msg", msg);
        uploadAd(parms, "err", extra);
    }

    /**
     * 上传分享行为
     */
    public void uploadShare(String event, Map<String, String> extra) {
        // An empty event stops the share before a model is created.
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadShare extra is null");
            return;
        }
        StatisticsModel statisticsModel = new StatisticsModel();
        statisticsModel.uploadShare(event, extra);
    }

    /**
     * 上传事件统计，并回调请求结果
     */
    public void uploadDur(String event, Map<String, String> extra, BnDurCallBack bnDurCallBack) {
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadDur extra is null");
            return;
        }
        // extra is passed straight through, and StatisticsModel.uploadDur calls size() on it, so
        // it must not be null.
        StatisticsModel statisticsModel = new StatisticsModel();
        statisticsModel.uploadDur(event, extra, bnDurCallBack);
    }

    /**
     * 上传角色信息
     */
    public void uploadGame(HashMap<String, Object> parms) {
        // These defaults ("" and -1) are the values StatisticsModel.uploadGame skips when it
        // builds the message.
        String rid = "", rn = "", event = "";
        int rl = -1;
        Map<String, String> extra = null;
        if (parms != null) {
            if (parms.containsKey("rid")) {
                // A present but null value becomes "", and any other object becomes its
                // toString().
                rid = parms.get("rid") == null ? "" : parms.get("rid").toString();
            }
            if (parms.containsKey("rn")) {
                rn = parms.get("rn") == null ? "" : parms.get("rn").toString();
            }
            try {
                // rl accepts any value whose text is an integer, e.g. 12 or "12". Empty text keeps
                // -1, and a non-numeric string throws inside the try, which also leaves -1.
                if (parms.containsKey("rl")) {
                    String str_rl = parms.get("rl") == null ? "" : parms.get("rl").toString();
                    rl = TextUtils.isEmpty(str_rl) ? -1 : Integer.parseInt(str_rl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or empty event returns with nothing sent.
            if (!parms.containsKey("event")) {
                return;
            }
            event = (String) parms.get("event");

            if (TextUtils.isEmpty(event)) {
                return;
            }
            if (parms.containsKey("extra")) {
                // The value must be a Map. Any other type throws ClassCastException here, outside
                // any try.
                extra = (Map<String, String>) parms.get("extra");
            }
        }

        // A null map reaches this call with event "", which the model's own empty-event check then
        // rejects.
        StatisticsModel statisticsModel = new StatisticsModel();
        statisticsModel.uploadGame(rid, rn, rl, event, extra);
    }

    /**
     * 结束时长统计
     */
    public void durEnd() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.endTime();
        }
    }

    /**
     * 开始时长统计
     */
    public void durStart() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.startTime();
        }
    }

    /**
     * 开始离线时间
     */
    public void leaveStart() {
        SmallLog.show("StatisticsSdk", "will start leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.start();
        }
    }

    /**
     * 结束离线时间
     */
    public void leaveEnd() {
        SmallLog.show("StatisticsSdk", "will end leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.end();
        }
    }

    /**
     * 获取离线时间
     *
     * @param newUnixStr 新的unix时间戳
     */
    public long getLeaveTime(String newUnixStr) {
        long leaveTime = 0;
        try {
            // The stored leave_time must parse as a long. A missing or unparsable value gives 0,
            // and so does a non-positive one.
            leaveTime = Long.parseLong(SharePreUtils.getString("leave_time"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (leaveTime <= 0) {
            return 0;
        }
        long startUnix = 0;
        // newUnixStr is used when it parses to a positive value. Otherwise the current
        // TimeUtil.unixTime() is used, so both sides of the subtraction are expected to be in the
        // same unit.
        if (!TextUtils.isEmpty(newUnixStr)) {
            try {
                startUnix = Long.parseLong(newUnixStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (startUnix <= 0) {
            startUnix = TimeUtil.unixTime();
        }
        SmallLog.show("StatisticsSdk", "new time " + startUnix + " and leave time " + leaveTime);

        // Example: leave_time 1000 with a new time of 1600 gives 600. A new time at or before
        // leave_time gives 0, so the result is never negative.
        long time = startUnix - leaveTime;
        if (time <= 0) {
            return 0;
        }
        return time;
    }
}
