/*
 * Measures how long one stage lasts and reports it as a "dur" event through StatisticsSdk. A
 * failed report is kept on disk for a later retry. startTime must come before endTime. endTime
 * uploads the elapsed TimeUtil.unixTime difference when it is positive, then resets so another
 * startTime can begin a new stage. On a non-200 result, the event map is written as JSON into the
 * "dur" directory under the md5 of the current uid. retry reads that record back, resends it, and
 * deletes the file on success.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能说明：用于统计页面停留时长帮助类
 */
public class StatisticsDurHelper {

    /**
     * This is sent as the lifeid of each new upload. A retried record carries the lifeid that was
     * saved with it instead.
     */
    private long lifeid;  // 本次游戏生命周期id
    /**
     * 0 means idle and 1 means a stage is being timed. startTime sets it to 1, and the finally
     * block in endTime resets it to 0.
     */
    private int durState = 0;  // 用于标识是否已经启动检测
    private int stageTime;  //本阶段停留时长

    private long startTime;  //每局游戏开始时间，时间戳


    public StatisticsDurHelper(long lifeid) {
        this.lifeid = lifeid;
    }

    /**
     * A second call while timing is ignored, so the first start is kept. For example, start at
     * 1000, start again at 1005, end at 1030 reports 30.
     */
    public void startTime() {
        if (durState != 0) {
            SmallLog.show("StatisticsDurHelper", "the dur is start now");
            return;
        }
        durState = 1;
        startTime = TimeUtil.unixTime();
    }

    public void endTime() {
        if (startTime > 0 && durState == 1) {
            long endTime = TimeUtil.unixTime();
            try {
                // For example, a start of 1000 and an end of 1030 give 30. An equal or earlier end
                // gives 0 or less, and nothing is sent.
                stageTime = (int) (endTime - startTime);
                if (stageTime > 0) {
                    upload(stageTime);
                }
            } catch (Exception e) {
                SmallLog.show("StatisticsDurHelper", "upload time error: " + e.toString());
                e.printStackTrace();
            } finally {
                startTime = -1;   // 等待下一次正常启动，否则不再进行统计
                durState = 0;  // 本次游戏结束，可以再次启动
            }
        }
    }


    /**
     * 功能说明：based on StatisticsDurHelper endTime method, Upload stagetime [dur] to server.
     */
    public void upload(int stagetime) {
        Map<String, String> extra = new HashMap<>();
        extra.put("lifeid", lifeid + "");
        extra.put("dur", stagetime + "");
        extra.put("st", TimeUtil.unixTime() + "");
        // The callback may run after upload returns. Because extra is captured, the exact map that
        // failed is the one that gets saved.
        StatisticsSdk.getInstance().uploadDur("dur", extra, new BnDurCallBack() {
            @Override
            public void result(int code, String msg) {
                SmallLog.show("StatisticsDurHelper",
                        "the upload dur result, " + code + "  " + msg);
                if (code != 200) {
                    saveDurToNative(extra);
                }
            }
        });
    }


    /**
     * 功能说明：将需要重试提交的时间，保存到本地
     */
    private void saveDurToNative(Map<String, String> param) {
        try {
            // Saving and reading resolve the same "dur" directory and the same md5(uid) name. A
            // record saved under one uid is therefore found again only while that uid is current.
            String filePath = BnFileUtils.getOutsideFilePath(
                    BnSmallManager.getInstance().getContext(), "dur");
            if (!TextUtils.isEmpty(filePath)) {
                String uid = BnSmallManager.getInstance().getUid();
                // Without a uid there is no file name, so the failed record is dropped instead of
                // being saved.
                if (TextUtils.isEmpty(uid)) {
                    SmallLog.show("StatisticsDurHelper", "save dur to native error, uid is null ");
                    return;
                }
                String key = HashUtils.md5(uid);
                if (param != null && !TextUtils.isEmpty(key)) {
                    String content = JsonUtils.toJson(param);
                    BnFileUtils.saveJsonToFile(filePath, key, content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("StatisticsDurHelper", "save dur to native error, " + e.getMessage());
        }
    }


    /**
     * 功能说明：从本地获取需要重试提交的时间
     */
    private Map<String, String> getDurFromNative() {
        try {
            if (BnSmallManager.getInstance().getContext() != null) {
                String filePath = BnFileUtils.getOutsideFilePath(BnSmallManager
                        .getInstance().getContext(), "dur");
                if (!TextUtils.isEmpty(filePath)) {
                    String key = HashUtils.md5(BnSmallManager.getInstance().getUid());
                    SmallLog.show("StatisticsDurHelper",
                            "get dur key is " + BnSmallManager.getInstance().getUid());
                    if (!TextUtils.isEmpty(key)) {
                        String content = BnFileUtils.getJsonFormFile(filePath, key);
                        SmallLog.show("StatisticsDurHelper", "get dur data is " + content);
                        if (TextUtils.isEmpty(content)) {
                            return null;
                        }

                        JSONObject contentObj = new JSONObject(content);

                        Map<String, String> params = new HashMap<>();
                        // Only these three keys are restored. Maps written by saveDurToNative hold
                        // only strings, so the casts hold. A missing key makes get throw, which is
                        // caught below and returns null.
                        params.put("lifeid", (String) contentObj.get("lifeid"));
                        params.put("dur", (String) contentObj.get("dur"));
                        params.put("st", (String) contentObj.get("st"));
                        return params;
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("StatisticsDurHelper", "get dur data error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 功能说明：重试一次提交本地保存的停留时长
     */
    public void retry() {
        try {
            // At most one stored record is sent per call. Null means there was no file, no content
            // or a read error.
            final Map<String, String> uploadParams = getDurFromNative();
            if (uploadParams != null) {
                StatisticsSdk.getInstance().uploadDur("dur", uploadParams, new BnDurCallBack() {
                    @Override
                    public void result(int code, String msg) {
                        SmallLog.show("StatisticsDurHelper",
                                "the upload dur result, " + code + "  " + msg);
                        if (code != 200) {
                            // The record is saved again under the same uid-derived name, so a
                            // later retry can send it once more.
                            saveDurToNative(uploadParams);
                        } else {
                            // Delivered: the saved record goes, so a later retry does not send it again.
                            new File(BnFileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "dur"),
                                    HashUtils.md5(BnSmallManager.getInstance().getUid())).delete();
                        }
                    }
                });
            } else {
                SmallLog.show("StatisticsDurHelper", "retry upload dur , the uploadParams is null");
            }
        } catch (Exception e) {
            SmallLog.show("StatisticsDurHelper", "retry upload dur error: " + e.toString());
            e.printStackTrace();
        }
    }


}
