/*
 * Keeps one game save per app id in a file under the storage path jaltano/syncache. The file holds
 * a JSON wrapper: its content field is the save RC4-encoded with the SDK secret, and it carries a
 * bnsycVERSION of 2. saveGameData writes that file. getGameData reads it back and unwraps it, and
 * asks the server through MainModel only when the local file yields nothing. Once init has run
 * with a non-empty app id, a main-looper Handler re-posts a Runnable every minute that uploads the
 * stored file text to the server. Local outcomes report 1 or 0 through EditDataCallBack, while
 * server reads pass the server's code through.
 */
package com.jaltano.bnsmallsdk.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

/**
 * @desc 永久数据缓存管理器
 */
public class BnPerCacheManager {

    /**
     * Main-looper handler that drives the upload loop; the runnable re-posts itself only while
     * this is non-null.
     */
    private Handler handler;
    // 防止重复初始化
    private boolean isInit = false;

    private static volatile BnPerCacheManager bnPerCacheManager;

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static BnPerCacheManager getInstance() {
        if (bnPerCacheManager == null) {
            synchronized (BnPerCacheManager.class) {
                if (bnPerCacheManager == null) {
                    bnPerCacheManager = new BnPerCacheManager();
                }
            }
        }
        return bnPerCacheManager;
    }

    /**
     * 设置启动
     */
    public void init() {
        // Starts the loop at most once, and only when an app id is already set; a call made before
        // then does nothing, so init has to be called again after the app id exists.
        if (!TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())
                && !isInit) {
            startSynchro();
            this.isInit = true;
        }
    }

    private void startSynchro() {
        SmallLog.show("BnPerCacheManager","start loop");
        handler = new Handler(Looper.getMainLooper());
        // The first upload runs 60 000 ms (1000 × 60) after init, not immediately.
        handler.postDelayed(runnable,1000 * 60);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Upload first, then reschedule, so ticks are spaced by one minute plus the time
            // uploadDataToServer spends on the main thread.
            uploadDataToServer();

            if (handler != null) {
                // 每隔1分钟
                handler.postDelayed(this,60000);
            }
        }
    };

    private void uploadDataToServer() {
        // The file text is sent as stored, still inside its encoded wrapper; nothing is sent when
        // there is no cache or it cannot be read, and the server result is only logged.
        String data = getNativeData();
        SmallLog.show("BnPerCacheManager","get native data is " + data);

        if (!TextUtils.isEmpty(data)) {
            new MainModel().saveDataTosService(data, new MainModel.SaveCallBack() {
                @Override
                public void result(int code, String msg) {
                    SmallLog.show("BnPerCacheManager","upload native data result " + code + msg);

                }
            });
        }

    }

    /**
     * Synchronized with getGameData so a save and a local read on this instance do not interleave.
     * Empty or null data is rejected with code 0 without touching the file; otherwise the callback
     * gets 1 or 0 from saveNativeCache with a matching localized message.
     */
    public synchronized void saveGameData(String data, EditDataCallBack call) {
        SmallLog.show("BnPerCacheManager","will save data to Native " + data);
        Context context = BnSmallManager.getInstance().getContext();

        if (!TextUtils.isEmpty(data)) {
            boolean saved = saveNativeCache(data);
            if (call != null) {
                // The data argument is null for every save result; only reads return data.
                call.result(saved ? 1 : 0, context.getResources().getString(UIManager.getString(context, saved ? BnR.string.bn_tips_save_data_success : BnR.string.bn_tips_save_data_error)),null);
            }
        } else {
            SmallLog.show("BnPerCacheManager","will save data to Native error, data is null");
            if (call != null) {
                call.result(0, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_save_data_error_data_null)), null);
            }
        }
    }

    /**
     * 获取数据，先读取本地缓存，而后从服务器读取
     * @param call 结果回调
     */
    public synchronized void getGameData(final EditDataCallBack call) {
        // Without a callback there is nothing to report, so neither the file nor the server is
        // touched.
        if (call == null) {
            return;
        }

        String data = getNativeData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);

                // Only payloads carrying the bnsycVERSION key are decoded. JSON without it is
                // returned unchanged, and text that is not JSON throws, is caught, and is also
                // returned raw.
                if (obj.has("bnsycVERSION")) {
                    // 解码
                    String content = String.valueOf(obj.get("content"));
                    data = RC4.decode_RC4(content, BnSmallManager.getInstance().getSecret());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            SmallLog.show("BnPerCacheManager","get game data success, native data " + data);
            Context context = BnSmallManager.getInstance().getContext();
            // A local hit always reports code 1, even when the decode step threw.
            call.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), data);
        } else {
            SmallLog.show("BnPerCacheManager","get game data error, native null");
            // The server is asked only when the local file is empty or unreadable; its result
            // arrives later through this callback, after the synchronized method has returned.
            new MainModel().getDataFromService(new MainModel.PutCallBack() {
                @Override
                public void result(int code, String msg, String data) {
                    SmallLog.show("BnPerCacheManager","get game data from http " + code + data);

                    if (code == 1) {
                        try {
                            JSONObject obj = new JSONObject(data);

                            // Same unwrapping as the local path, applied only when the server
                            // reports code 1.
                            if (obj.has("bnsycVERSION")) {
                                // 解码
                                String content = String.valueOf(obj.get("content"));
                                data = RC4.decode_RC4(content, BnSmallManager.getInstance().getSecret());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        SmallLog.show("BnPerCacheManager","get game data from http retrun " + data);
                        call.result(code, msg, data);
                    } else {
                        // Non-success codes are passed on with their msg and data untouched.
                        call.result(code, msg, data);
                    }
                }
            });
        }
    }

    /**
     * Returns the cache file text, or null when there is no context, storage path or package name,
     * or when anything throws; BnFileUtils receives the package name along with the path.
     */
    private String getNativeData() {
        try {
            SmallLog.show("BnPerCacheManager","will get cache from native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String cachePath = BnFileUtils.getSDCardPath("jaltano/syncache");

                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(cachePath) && !TextUtils.isEmpty(packageName)) {
                    // The file is named by the app id: for app id 42 it is the storage path
                    // followed by /42, the same path saveNativeCache writes.
                    String cachePathFile = cachePath + "/" + appId;
                    String data = BnFileUtils.getJsonFormFile(cachePathFile, packageName);
                    SmallLog.show("BnPerCacheManager","get cache from native " + data);
                    return data;
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns BnFileUtils' write result, or false when the context, storage path or package name
     * is missing or any step throws.
     */
    private boolean saveNativeCache(String gameData) {
        try {
            SmallLog.show("BnPerCacheManager","will save cache to native " + gameData);
            if (BnSmallManager.getInstance().getContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String cachePath = BnFileUtils.getSDCardPath("jaltano/syncache");

                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(cachePath) && !TextUtils.isEmpty(packageName)) {
                    cachePath = cachePath + "/" + appId;
                    JSONObject obj = new JSONObject();

                    // 编码
                    String data = RC4.encode_RC4(gameData, BnSmallManager.getInstance().getSecret());
                    // The version key is what getGameData checks to decide whether content must be
                    // decoded.
                    obj.put("bnsycVERSION", 2);
                    obj.put("content", data);
                    SmallLog.show("BnPerCacheManager","save data " + obj.toString());
                    return BnFileUtils.saveJsonToFile(cachePath, packageName, obj.toString());
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Carries a status code, a message and, for reads, the game data.
     */
    public interface EditDataCallBack {

        void result(int code, String msg, String data);
    }
}
