/*
 * Keeps the init data in memory and in a per-user JSON file, and falls back to that file when a
 * fresh fetch returns nothing. saveInitData updates BnSmallManager and writes a copy with an empty
 * time to the userinfo directory, in a file named by the MD5 of the uid. judgeInitData reads that
 * file back when it is given null and stamps the current time on the result. Both file paths catch
 * and log every exception, so a cache problem shows up only as a null result or a file that was
 * not written.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 管理缓存的初始化数据
 */
public class BnDataManager {

    /**
     * Returns a non-null argument unchanged; for null it returns the cached entity with its time
     * set to now, or null when there is no usable cache.
     */
    public static InitEntity judgeInitData(InitEntity initEntity) {
        if (initEntity == null) {
            SmallLog.show("BnDataManager", "inter judge init data");
            // 如果为空,尝试获取缓存
            InitEntity cahcheInitEntity = getInitCacheData();
            if (cahcheInitEntity == null) {
                return null;
            }
            // 记录本次检查的时间
            cahcheInitEntity.setTime(TimeUtil.unixTimeString());
            return cahcheInitEntity;
        }
        return initEntity;
    }

    /**
     * Returns null when the context, directory, uid, hash or file content is missing, or when the
     * JSON cannot be parsed.
     */
    private static InitEntity getInitCacheData() {
        try {
            if (BnSmallManager.getInstance().getContext() != null) {
                SmallLog.show("BnDataManager", "get init cache");
                String dataParentPath = BnFileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (!TextUtils.isEmpty(dataParentPath)) {
                    String uid = BnSmallManager.getInstance().getUid();
                    if (TextUtils.isEmpty(uid)) {
                        SmallLog.show("BnSmallController", "get init cache error, uid is null");
                        return null;
                    }
                    String userinfo = HashUtils.md5(uid);
                    if (!TextUtils.isEmpty(userinfo)) {
                        String json = BnFileUtils.getJsonFormFile(dataParentPath, userinfo);
                        if (!TextUtils.isEmpty(json)) {
                            Gson gson = new Gson();
                            try {
                                InitEntity initEntity = gson.fromJson(json, InitEntity.class);
                                return initEntity;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get init cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static void saveInitData(InitEntity initEntity) {
        if (initEntity != null) {
            SmallLog.show("BnDataManager", "save init data");
            BnSmallManager.getInstance().setInitEntity(initEntity);
            saveInitDataToCache(initEntity);
        }
    }

    private static void saveInitDataToCache(InitEntity initEntity) {
        try {
            SmallLog.show("BnSmallController", "will save init data to native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String dataParentPath = BnFileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), "userinfo");
                if (!TextUtils.isEmpty(dataParentPath)) {
                    String userinfo = HashUtils.md5(BnSmallManager.getInstance().getUid());
                    SmallLog.show("BnSmallController", "will save init data to native " + userinfo);
                    // Copied through a JSON round trip, so clearing the time below leaves the
                    // in-memory entity, which saveInitData has already set, untouched.
                    InitEntity cacheEntity = new Gson().fromJson(JsonUtils.toJson(initEntity), InitEntity.class);
                    // The stored time is left blank, and judgeInitData sets a fresh one whenever
                    // the cache is loaded.
                    cacheEntity.setTime("");
                    if (!TextUtils.isEmpty(userinfo)) {
                        BnFileUtils.saveJsonToFile(dataParentPath, userinfo, JsonUtils.toJson(cacheEntity));
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
