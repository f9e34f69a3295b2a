/*
 * Keeps pending statistics records, keyed by uuid with JSON text as value, in memory and mirrored
 * to a JSON file on external storage, so they survive a restart until uploaded. init first loads
 * the file into the map, then starts two one-second Handler ticks: one rewrites the file about
 * every three seconds when add or delete has changed the map, the other calls upload about every
 * five minutes. upload sends each record through StatisticsModel.uploadCache and deletes it when
 * the callback reports state 1, which marks the map for the next save. The synchronized methods
 * and both ticks lock the same singleton instance, so map changes, saves and uploads do not
 * interleave.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;

import java.util.HashMap;

/**
 * 日志 排队日志 存放处理类
 */
public class BnQueueFileManager {

    /**
     * Lazily created singleton; the tick runnables synchronize on this field, which is the same
     * monitor as the synchronized methods because it holds the one instance.
     */
    private static volatile BnQueueFileManager bnQueueFileManager;
    /**
     * Pending records from uuid to JSON text; delete, called after a successful upload, is what
     * removes an entry.
     */
    private volatile HashMap<String, String> cacheDailys = new HashMap<String, String>();
    private Handler handler, uploadHandler;
    private Runnable runnable, uploadRunnable;
    /**
     * timer counts one-second save ticks; beforeSaveTimes counts add and delete calls since the
     * last file write, and a save happens only when it is above zero.
     */
    private int timer = 0, beforeSaveTimes = 0;
    /**
     * Ticks remaining until the next upload attempt, lowered by one on each upload tick.
     */
    private volatile int uploadTimer = 5 * 60;  // 5 分钟检测一次
    /**
     * Time of the last add, in TimeUtil.unixTime units; upload compares the gap against 120.
     */
    private long addTime = 0;
    private boolean isInit = false;

    public static BnQueueFileManager getInstance() {
        if (bnQueueFileManager == null) {
            synchronized (BnQueueFileManager.class) {
                if (bnQueueFileManager == null) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }

        return bnQueueFileManager;
    }


    public void init() {
        SmallLog.show("BnQueueFileManager", "BnQueueFileManager init");

        // 初始化 要判断 appid
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            // Returning before isInit is set lets a later init call try again once an app id is
            // available.
            return;
        }

        if (isInit) {
            return;
        }

        // 第一步 先要从文件中获取数据
        getNativeCache();

        // 第二步 开启轮询 定期进行文件的更新处理
        loop();

        // 第三步 要去启动 上传轮询  每五分钟
        startUpload();

        this.isInit = true;
    }

    /**
     * 添加对象 进缓存 并且 重新写文件
     */
    public synchronized void add(String uuid, String json) {
        SmallLog.show("BnQueueFileManager", "will add data to cache " + uuid);
        if (TextUtils.isEmpty(uuid)) {
            SmallLog.show("BnQueueFileManager", "add data to cache error, key is null");
            return;
        }

        startAction();

        // 第一步 直接写内存
        cacheDailys.put(uuid, json);
        // Recording the add time holds back uploads: upload skips its round while the last add is
        // too recent, so uploads wait for a quiet period after a burst of adds.
        addTime = TimeUtil.unixTime();

        // 第二步 写入文件
        endAction();
    }

    /**
     * 删除对象
     */
    public synchronized void delete(String uuid) {
        SmallLog.show("BnQueueFileManager", "will delete data to cache " + uuid);
        startAction();

        // Removing an unknown uuid changes nothing in the map, but the change count still rises,
        // so the next save tick rewrites the file anyway.
        cacheDailys.remove(uuid);

        // 第二步 写入文件
        endAction();
    }

    /**
     * 上传日志
     */
    public synchronized void upload() {
        SmallLog.show("BnQueueFileManager", "will upload cache to http");
        if (cacheDailys == null || cacheDailys.size() == 0) {
            SmallLog.show("BnQueueFileManager", "cache list is not data");
            return;
        }

        // 上一次add 不足两分钟 不触发
        long currTime = TimeUtil.unixTime();
        // A skipped round is not retried sooner; the next attempt comes on the following
        // five-minute tick.
        if ((currTime - addTime) <= (60 * 2)) {
            SmallLog.show("BnQueueFileManager", "upload error, is add less than 2");
            return;
        }

        // 浅复制 一份
        HashMap<String, String> copyCacheDailys = new HashMap<String, String>();
        // The copy is iterated instead of cacheDailys because a callback that runs delete
        // synchronously would otherwise change the map during iteration; the lock is reentrant, so
        // such a delete does not block.
        for (String key : cacheDailys.keySet()) {
            copyCacheDailys.put(key, cacheDailys.get(key));
        }

        // 循环调用 http 上传
        for (String key : copyCacheDailys.keySet()) {
            String json = copyCacheDailys.get(key);

            SmallLog.show("BnQueueFileManager", "will upload item " + key);
            // 日志上传
            StatisticsModel model = new StatisticsModel();
            model.uploadCache(json, key, new StatisticsModel.CacheCallBack() {
                @Override
                public void result(int state, String uuid) {
                    SmallLog.show("BnQueueFileManager", "upload cache result " + state + "   " + uuid);
                    // Only state 1 removes the record; any other state leaves it in the map to be
                    // sent again on a later round.
                    if (state == 1) {
                        if (!TextUtils.isEmpty(uuid)) {
                            delete(uuid);
                        }
                    }
                }
            });
        }
    }

    /**
     * 开启轮询 定期进行文件的保存
     */
    private void loop() {
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread, or the constructor throws.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // 获取锁
                synchronized (bnQueueFileManager) {
                    // 每 3 秒进行日志的同步
                    if (timer >= 3) {
                        // Trace: the tick at 1 s raises timer to 1, at 3 s it reaches 3, and the
                        // tick at 4 s saves and resets it; saves then run every third tick, at 7
                        // s, 10 s and so on.
                        if (beforeSaveTimes > 0) {
                            // 进行数据写入
                            synDataToNative();
                        }

                        timer = 0;
                    }

                    timer++;
                }

                // 下次循环 准备
                if (handler != null) {
                    // Reposting from inside run keeps the tick going once a second.
                    handler.postDelayed(this, 1 * 1000);
                }
            }
        };

        if (handler != null) {
            handler.postDelayed(runnable, 1 * 1000);
        }
    }

    /**
     * 启动 上传轮询
     */
    private void startUpload() {
        uploadHandler = new Handler();
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                // 获取锁
                synchronized (bnQueueFileManager) {
                    // uploadTimer starts at 300 and drops by one per tick after this check, so the
                    // first upload runs on tick 301, about five minutes after init, and each later
                    // one 300 ticks after the previous.
                    if (uploadTimer <= 0) {
                        upload();
                        uploadTimer = 5 * 60;
                    }

                    // 下次循环 准备
                    if (uploadHandler != null) {
                        uploadHandler.postDelayed(this, 1 * 1000);
                    }

                    uploadTimer -= 1;
                }
            }
        };

        if (uploadHandler != null) {
            uploadHandler.postDelayed(uploadRunnable, 1 * 1000);
        }
    }

    /**
     * 消息发起前
     */
    private void startAction() {

    }

    /**
     * 消息发起完毕后
     */
    private void endAction() {
        beforeSaveTimes += 1;
    }

    /**
     * 同步数据到映射文件 中
     */
    private void synDataToNative() {
        SmallLog.show("BnQueueFileManager", "will save cache to native");
        // 防止脏数据出现的情况
        beforeSaveTimes = 0;

        String json = "";
        synchronized (bnQueueFileManager) {
            try {
                // Serialized under the instance lock, which the save tick already holds, so the
                // JSON reflects one consistent state of the map.
                json = new Gson().toJson(cacheDailys);
            } catch (Exception ex) {
                SmallLog.show("BnQueueFileManager", "save cache to native error " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(json)) {
            saveNativeCache(json);
        }
    }

    /**
     * 向本地文件 存储 队列缓存数据
     */
    private void saveNativeCache(String json) {
        // 第一步 获取 缓存目录 先估计获取不了到 直接扔了
        try {
            SmallLog.show("BnQueueFileManager", "will save daily cache to native " + json);

            // Nothing is written until BnSmallManager has a context, since the file name is the
            // host app's package name.
            if (BnSmallManager.getInstance().getContext() != null) {
                // 第一步
                String appid = BnSmallManager.getInstance().getAppId();

                // 第二步
                String filePth = BnFileUtils.getSDCardPath("jaltano/daily");

                // 第三步
                String fileName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    fileName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }

                if (!TextUtils.isEmpty(filePth) && !TextUtils.isEmpty(fileName)) {
                    // Path layout is <sdcard>/jaltano/daily/<appid>/<packageName>;
                    // getNativeCache reads the same path, and both must stay in step.
                    BnFileUtils.saveJsonToFile(filePth + "/" + appid, fileName, json);
                }
            }
        } catch (Exception ex) {
            SmallLog.show("BnQueueFileManager", "save daily cache data error " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 尝试向本地 拉去 队列缓存数据
     */
    private void getNativeCache() {
        try {
            SmallLog.show("BnQueueFileManager", "will git daily cache from native ");
            // 第一步 拿到appid
            if (BnSmallManager.getInstance().getContext() != null) {
                String appid = BnSmallManager.getInstance().getAppId();

                // 第二步
                String filePth = BnFileUtils.getSDCardPath("jaltano/daily");

                // 第三步
                String fileName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    fileName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }

                if (!TextUtils.isEmpty(filePth) && !TextUtils.isEmpty(fileName)) {
                    // A missing file or non-JSON content gives an empty string from
                    // getJsonFormFile, so nothing is loaded.
                    String dailyJson = BnFileUtils.getJsonFormFile(filePth + "/" + appid, fileName);

                    SmallLog.show("BnQueueFileManager", "git daily cache from native " + dailyJson);
                    if (!TextUtils.isEmpty(dailyJson)) {
                        // Gson reads the file into a raw HashMap; since saves serialize a map of
                        // strings to strings, the values come back as strings. putAll merges with
                        // the current map instead of replacing it.
                        cacheDailys.putAll(new Gson().fromJson(dailyJson, HashMap.class));
                    }
                }
            }
        } catch (Exception ex) {
            SmallLog.show("BnQueueFileManager", "get daily cache data error " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
