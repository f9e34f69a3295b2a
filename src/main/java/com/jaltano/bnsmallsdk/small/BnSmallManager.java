/*
 * Keeps process-wide SDK state in one lazily created instance: configuration read from the
 * application manifest metadata, a per-install user id, a device-type flag, an advertising id
 * fetched in the background, and the first-launch time. setDataFromManifest must succeed before
 * init, because uid derivation needs the keys, sign and appId it stores; otherwise setUid yields
 * an empty string. The uid is first looked up in a JSON file on external storage, named by appId
 * and filtered by package name. Only when it is absent is the uid derived from the device UUID and
 * written back to that file. The first-launch time follows the same read-or-create pattern in its
 * own file.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.NativeUserEntity;
import com.jaltano.bnsmallsdk.utils.AdvertisingIdClient;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BnSmallManager {

    /**
     * Default value, replaced only when setGameParams supplies a non-empty gameVersion.
     */
    private String gameVersion = "1.0";
    private Context context;
    private static BnSmallManager bnSmallManager;
    /**
     * Static, unlike the other fields, and assigned only by initUid, so it stays null until init
     * runs.
     */
    private static String uid;
    private InitEntity initEntity;
    private String appId;
    private String junhaiChannel;
    /**
     * Written from the background thread started by initADID, so it can still be null when read
     * soon after init.
     */
    private String advertisingId;
    private String secret;
    /**
     * Comma-separated integer weights from the manifest; the i-th weight multiplies the i-th hash
     * byte in setUid.
     */
    private String keysStr;
    private String uidsign;
    private String logLevel;
    /**
     * 1 when DeviceInfoManager reports a pad, otherwise 0; set once in init.
     */
    private int isPad;

    private String sdkVersion = "1.0.4.4";

    /**
     * Double-checked locking creates the shared instance on the first call; later calls return it
     * without taking the lock.
     */
    public static BnSmallManager getInstance() {
        if (bnSmallManager == null) {
            synchronized (BnSmallManager.class) {
                if (bnSmallManager == null) {
                    bnSmallManager = new BnSmallManager();
                }
            }
        }

        return bnSmallManager;
    }

    /**
     * The context is stored first because getCacheUid and saveUidToCache test getContext() and use
     * it for the package name; the advertising id lookup is started last and finishes
     * asynchronously.
     */
    public void init(Context context) {
        this.context = context;
        initIsPad();
        initUid();
        initADID();
    }

    private void initIsPad() {
        isPad = DeviceInfoManager.isPad(context) ? 1 : 0;
    }

    private void initUid() {
        uid = setUid();
    }

    /**
     * Returns the cached uid for this package when one exists; otherwise derives one and caches
     * it. Failure is signalled with an empty string, not null, when the device UUID, keys or sign
     * are missing or a key is not an integer.
     */
    public String setUid() {

        String appUid = getCacheUid();
        if (!TextUtils.isEmpty(appUid)) {
            SmallLog.show(BnSmallManager.class.getSimpleName(), "return uid form cache");
            return appUid;
        }

        String uuid = DeviceInfoManager.getInstance().getDeviceUUID();
        SmallLog.show(BnSmallManager.class.getSimpleName(), "get uuid is " + uuid);

        if (TextUtils.isEmpty(uuid)) return "";

        // The first 16 bytes of this hash become the uid body below, and the first keysLen of them
        // feed the checksum.
        byte[] uidBytes = HashUtils.md516(uuid);

        int checkSum = 0;

        if (!TextUtils.isEmpty(keysStr)) {

            String[] keyStrs = keysStr.split(",");
            // Sized for 16 hash bytes plus one checksum byte.
            ByteArrayOutputStream uidBas = new ByteArrayOutputStream(1 + 16);
            int keysLen = keyStrs.length;

            for (int i = 0; i < keysLen; i++) {
                int key;
                try {
                    key = Integer.valueOf(keyStrs[i]);
                } catch (Exception e) {
                    SmallLog.show(BnSmallManager.class.getSimpleName(), "keys to int error " + i + "  " + e.getMessage());
                    e.printStackTrace();
                    return "";
                }
                // Worked example: keys "3,5" with hash bytes 0x10 and 0xFF give 3*16 + 5*255 =
                // 1323. Masking with 0xFF reads each byte as 0..255 instead of as a negative Java
                // byte.
                checkSum += key * (uidBytes[i] & 0xFF);
            }

            uidBas.write(uidBytes, 0, 16);
            // Continuing the example, 1323 % 255 = 48. write keeps only the low eight bits of the
            // int, so the 17th byte is 48.
            uidBas.write(checkSum % 0xFF);
            // Seventeen bytes encode to 24 Base64 characters ending in one '=', which the next
            // line strips, leaving 23 characters.
            String uidBin = Base64.encodeToString(uidBas.toByteArray(), Base64.NO_WRAP);

            // Yields the URL- and filename-safe Base64 alphabet without padding.
            uidBin = uidBin.replace("+", "-").replace("/", "_").replace("=", "");


            // The sign is checked only after hashing, so a missing sign discards the result and
            // nothing is cached.
            if (TextUtils.isEmpty(uidsign)) return "";
            // The uid is the manifest sign prefix followed by the encoded hash and checksum.
            String UID = uidsign + uidBin;
            SmallLog.show(Log.VERBOSE, BnSmallManager.class.getSimpleName(), "get app uid " + UID);

            // Once persisted, later launches take the cache branch at the top of this method and
            // skip the derivation.
            saveUidToCache(UID);
            return UID;
        } else {
            return "";
        }
    }

    /**
     * Reads the JSON array stored in the appId-named file and returns the uid of the entry whose
     * packgeName matches this app's package. Returns null when there is no context, storage path,
     * appId or matching entry, or on any parse error; each of these makes setUid derive a fresh
     * uid.
     */
    private String getCacheUid() {
        try {

            SmallLog.show("BnSmallController", "get cache uid ");

            // getInstance() is this same singleton, so this checks the context stored by init.
            if (getInstance().getContext() != null) {

                String upath =  "jaltano"+"/user";
                String path = BnFileUtils.getSDCardPath(upath);

                if (!TextUtils.isEmpty(path)) {
                    // appId names the cache file, so packages sharing an appId share one file and
                    // are told apart by the entries inside it.
                    String uuidkey = getInstance().getAppId();

                    if (TextUtils.isEmpty(uuidkey)) {
                        SmallLog.show("BnSmallController", "get uid cache error, appId is null");
                        return null;
                    }

                    String userStr = BnFileUtils.getJsonFormFile(path, uuidkey);

                    if (!TextUtils.isEmpty(userStr)) {
                        JSONArray userArr = new JSONArray(userStr);
                        for (int i = 0; i < userArr.length(); i++) {
                            JSONObject userObj = userArr.getJSONObject(i);
                            // An entry without packgeName or uid throws JSONException, which the
                            // outer catch turns into a null result for the whole lookup.
                            String packName = userObj.getString("packgeName");

                            if (context.getApplicationContext().getPackageName().equals(packName)) {
                                String localUid = userObj.getString("uid");

                                if (!TextUtils.isEmpty(localUid)) {
                                    return localUid;

                                }
                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get cache uid error " + e.getMessage());
            e.printStackTrace();
        }


        return null;
    }

    /**
     * This rewrites the whole appId file. Entries for other packages are kept unchanged, and the
     * entry for this package gets the new uid. If the file has no entry for this package yet, one
     * is added.
     */
    private void saveUidToCache(String uid) {
        try {
            if (TextUtils.isEmpty(uid)) {
                SmallLog.show("BnSmallController", "save uid to native error, uid is null");
                return;
            }
            SmallLog.show("BnSmallController", "will save uid to native ");
            if (getInstance().getContext() != null) {
                String upath = "jaltano"+ "/user";
                String path = BnFileUtils.getSDCardPath(upath);

                if (!TextUtils.isEmpty(path)) {

                    String uuidkey = getInstance().getAppId();
                    String packName = context.getApplicationContext().getPackageName();

                    SmallLog.show("BnSmallController", "will save uid to native and key " + uuidkey + "  " + packName);
                    List<NativeUserEntity> list = new ArrayList<>();

                    // This reads and then rewrites the same file that getCacheUid reads. An
                    // existing file that is not a valid JSON array throws into the catch, and
                    // nothing is written.
                    String mapStr = BnFileUtils.getJsonFormFile(path, uuidkey);
                    if (TextUtils.isEmpty(mapStr)) {
                        SmallLog.show("BnSmallController", "the appId get native data is null");

                        NativeUserEntity entity = new NativeUserEntity();
                        entity.setPackgeName(packName);
                        entity.setUid(uid);
                        list.add(entity);
                    } else {
                        JSONArray userArr = new JSONArray(mapStr);
                        SmallLog.show("BnSmallController", "the appId get native data size is " + userArr.length());
                        boolean hasPackage = false;
                        for (int m = 0; m < userArr.length(); m++) {
                            JSONObject userObj = userArr.getJSONObject(m);

                            String packgeName = userObj.getString("packgeName");
                            String savedUid = userObj.getString("uid");
                            if (context.getApplicationContext().getPackageName().equals(packgeName)) {
                                SmallLog.show("BnSmallController", "has same packgeName");

                                // Only the uid is replaced; the entry keeps its position in the
                                // rebuilt list.
                                savedUid = uid;
                                hasPackage = true;
                            }

                            NativeUserEntity entity = new NativeUserEntity();
                            entity.setPackgeName(packgeName);
                            entity.setUid(savedUid);
                            list.add(entity);

                        }
                        if (!hasPackage) {
                            NativeUserEntity entity = new NativeUserEntity();
                            entity.setPackgeName(packName);
                            entity.setUid(uid);
                            list.add(entity);
                        }
                    }


                    // Without an appId the merged list is built but never written, just as
                    // getCacheUid gives up without an appId.
                    if (!TextUtils.isEmpty(uuidkey)) {
                        SmallLog.show("BnSmallController", "has same packgeName");
                        BnFileUtils.saveJsonToFile(path, uuidkey, JsonUtils.toJson(list));
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Only the gameVersion key is read. String.valueOf turns a null value into the text "null",
     * which is non-empty and is therefore stored.
     */
    public void setGameParams(HashMap<String, Object> params) {
        if (params != null && HashUtils.hasKey(params, "gameVersion")) {
            try {
                String gv = String.valueOf(params.get("gameVersion"));
                SmallLog.show(BnSmallManager.class.getSimpleName(), "get app gv " + gv);
                if (!TextUtils.isEmpty(gv)) {
                    gameVersion = gv;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads six metadata entries, and a missing entry becomes the empty string. Fields are
     * assigned only when the first five are all non-empty. A partial configuration leaves every
     * field untouched and returns false, while the log level may be stored empty. Any exception,
     * such as a null metadata bundle, also returns false.
     */
    public boolean setDataFromManifest() {
        try {
            String BN_SMALL_APP_ID = ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_APP_ID") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_APP_ID");
            String JUNHAI_CHANNEL = ManifestUtils.getApplicationInfo().metaData.get("JUNHAI Channel") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("JUNHAI Channel");
            String BN_SMALL_APP_SECRET = ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_SECRET") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_SECRET");
            String BN_SMALL_UID_KEYS = ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_KEYS") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_KEYS");
            String BN_SMALL_UID_SIGN = ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_SIGN") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_SIGN");
            String BN_SMALL_LOG_LEVEL = ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_LOG_LEVEL") == null ? "" : "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_LOG_LEVEL");

            if (!TextUtils.isEmpty(BN_SMALL_APP_ID) && !TextUtils.isEmpty(JUNHAI_CHANNEL) && !TextUtils.isEmpty(BN_SMALL_APP_SECRET) && !TextUtils.isEmpty(BN_SMALL_UID_KEYS) && !TextUtils.isEmpty(BN_SMALL_UID_SIGN)) {
                appId = BN_SMALL_APP_ID;
                junhaiChannel = JUNHAI_CHANNEL;
                secret = BN_SMALL_APP_SECRET;
                keysStr = BN_SMALL_UID_KEYS;
                uidsign = BN_SMALL_UID_SIGN;
                logLevel = BN_SMALL_LOG_LEVEL;
                SmallLog.show(BnSmallManager.class.getSimpleName(), "get manifest data " + BN_SMALL_APP_ID + JUNHAI_CHANNEL);
                return true;
            }

        } catch (Exception e) {
            SmallLog.show(BnSmallManager.class.getSimpleName(), "get manifest data error: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 获取ADID
     */
    public void initADID() {
        // The lookup runs off the calling thread, so init returns before advertisingId is set. A
        // failure is only printed, leaving the field null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * 从文件中获取第一次启动sdk的时间
     */
    public String getFirstTime() {
        // Returns the stored time when the file holds a non-empty time string. Otherwise it takes
        // the current time from TimeUtil, saves it and returns it, so the first successful call
        // fixes the value.
        try {
            SmallLog.show(getClass().getSimpleName(), "get first time");
            String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk";
            String json = BnFileUtils.getJsonFormFile(path, "firstTime");
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                // A non-string time value throws ClassCastException, which is caught and falls
                // through to recording the current time, overwriting the file.
                String time = (String) object.get("time");
                if (!TextUtils.isEmpty(time)) {
                    return (String) object.get("time");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time = TimeUtil.unixTimeString();
        if (!TextUtils.isEmpty(time)) {
            // This literal from TimeUtil is treated as an error result: nothing is saved and the
            // empty string is returned, so a later call can still record a time.
            if ("19970701".equals(time)) {
                SmallLog.show(getClass().getSimpleName(), "get first time error");
                return "";
            } else {
                saveFirstTime(time);
                return time;
            }
        }

        SmallLog.show(getClass().getSimpleName(), "get first time error");
        return "";
    }

    /**
     * 将第一次启动时间戳保存到本地
     *
     * @param time
     */
    private void saveFirstTime(String time) {
        try {
            String upath = "jaltano";
            // This is the same directory and file name that getFirstTime reads. A failed save is
            // only logged, so the next getFirstTime call records a new time.
            String path = BnFileUtils.getSDCardPath(upath) + "/sdk";
            JSONObject object = new JSONObject();
            object.put("time", time);
            BnFileUtils.saveJsonToFile(path, "firstTime", object.toString());
        } catch (Exception e) {
            SmallLog.show(getClass().getSimpleName(), "save first time error " + e.getMessage());
            e.printStackTrace();
        }
    }


    public Context getContext() {
        return context;
    }

    /**
     * Reads the static field, so it returns null before init and the empty string when derivation
     * failed.
     */
    public String getUid() {
        return uid;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setInitEntity(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public String getAppId() {
        return appId;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }
    /**
     * May be null until the background lookup started by init finishes, and stays null if that
     * lookup failed.
     */
    public String getAdid() {
        return advertisingId;
    }

    public String getSecret() {
        return secret;
    }

    public int getIsPad() {
        return isPad;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getLogLevel() {
        return logLevel;
    }
}
