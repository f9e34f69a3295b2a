/*
 * Holds the shared constants of the small-game SDK: endpoint addresses, result and channel-init
 * codes, request-parameter keys, file paths, ad event and ad channel codes, SDK config keys and
 * request codes. Interface fields are implicitly public static final, so any class reads them
 * without an instance. Each value here is a constant expression, so it is inlined into the classes
 * that use it, and changing one means recompiling them. MainModel uses the URL and key constants
 * to build signed request maps, and it compares server codes against CODE_SUCCESS.
 */
package com.jaltano.bnsmallsdk.small;

public interface Constant {

    /*类名*/
    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";

    /*URL*/
    String URL_HTTP_BASE = "https://api.example";
    String URL_HTTP_DAILY_BASE = "https://daily.example";
    /**
     * Each endpoint repeats the base address as a full literal rather than building on
     * URL_HTTP_BASE, so a host change has to be made in every URL line.
     */
    String URL_INIT = "https://api.example/light-game-api/initial";
    String URL_SHARE = "https://api.example/light-game-api/share/info";
    String URL_AD = "https://api.example/light-game-api/ads/obtain";
    /**
     * URL_GET_SERIALIZE and URL_SAVE_SERIALIZE hold the same address. MainModel saves the archive
     * with a POST and reads it back with a GET against this one path.
     */
    String URL_GET_SERIALIZE = "https://api.example/light-game-api/date-persistence";
    String URL_SAVE_SERIALIZE = "https://api.example/light-game-api/date-persistence";
    String URL_GET_SERVICETIME = "https://api.example/light-game-api/service-time";

    /*response code */
    /*响应信息*/
    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;

    /*渠道初始化信息*/
    interface Channel {
        /**
         * NO_CHANNEL is -2, which sits outside the 0/1 pair of init results, so it cannot be
         * confused with either of them.
         */
        int NO_CHANNEL = -2;
        int C_INIT_ERROR = 0;
        int C_INIT_SUCCESS = 1;
    }

    /* flag */
    String INTERCEPT = "f23ed13e";


    /* extra data */
    String MF_JH_CHANNEL = "JUNHAI Channel";

    /* sdk config data */
    String MF_APPID = "BN_SMALL_APP_ID";

    /* request code */
    int INSTALL_REQUEST = 50;
    /**
     * INSTALL_REQUEST, INTENT_WX and INTENT_PHOTO take 50, 51 and 52. They must stay distinct so
     * that a result handler can tell them apart.
     */
    int INTENT_WX = 51;
    int INTENT_PHOTO = 52;

    /* vibrate */
    int VIBRATE_WEAK = 0x01;
    /**
     * VIBRATE_WEAK, VIBRATE_JUST and VIBRATE_STRONG are 0x01, 0x7F and 0xFF, that is 1, 127 and
     * 255, all within one unsigned byte.
     */
    int VIBRATE_STRONG = 0xFF;
    int VIBRATE_JUST = 0x7F;


    /* file name */
    String FILENAME_JALTANO = "jaltano";
    String FILENAME_UPDATE = "update";
    /**
     * FILENAME_AD begins with a slash, while the other file names here are relative paths.
     */
    String FILENAME_AD = "/Ad";
    String FILENAME_AD_TEST = "jaltano/Ad/test";
    String FILENAME_AD_REWARD = "jaltano/Ad/reward";
    String FILENAME_TOUTIAOAD = "toutiaoAd";
    String FILENAME_SYNCACHE = "jaltano/syncache";

    /* http */
    String HTTP = "http";
    String HTTPS = "https";

    /* http request parameter key */
    String RID = "rid";
    /**
     * These key strings are the parameter names the server receives. Renaming a constant keeps
     * requests the same, but editing its value changes what is sent.
     */
    String RN = "rn";
    String RL = "rl";
    String REQ = "req";
    String CHANNEL = "channel";
    String UID = "uid";
    String DEVICE_ID = "device_id";
    String APP_ID = "app_id";
    String ADPOS_ID = "adpos_id";
    String OS = "os";
    String IMEI = "imei";
    String DN = "dn";
    String GV = "gv";
    /**
     * SKDV holds "sdkv", and MainModel uses it to send the SDK version.
     */
    String SKDV = "sdkv";
    String ST = "st";
    String CODE = "code";
    /**
     * DATE holds "data", the key under which saveDataTosService sends the serialized archive.
     */
    String DATE = "data";
    String MSG = "msg";
    String USERINFO = "userinfo";
    String ADUNION_ID = "adunion_id";
    String ADUNION_ADID = "adunion_adid";
    String LIFEID = "lifeid";
    String OSV = "osv";
    String AD_DATA = "ad_data";
    String REWARD_AD_DATA = "reward_ad_data";
    String PACKGENAME = "packgeName";
    String AppID = "AppID";
    String AppName = "AppName";
    String TEL = "tel";
    String SIGN = "sign";
    String TIME = "time";
    String ERR = "err";
    String STATE = "state";

    String ID = "id";
    String TYPE = "type";
    String CONTENT = "content";

    String SHOWTIME = "showTime";
    String LEAVE_TIME = "leave_time";
    String LIMITTIME = "limitTime";

    String CHGPWD_WEB = "chgpwd";
    String COPY_WEB = "copy";
    String GO_WEB = "go";
    String WFTMINI = "wftmini";
    String FLY_WEB = "fly";
    String COLOSE_WEB = "pclose";
    String WEIXIN = "weixin";

    /* Ad action */
    String UPLOAD_DUR = "dur";
    /**
     * UPLOAD_DUR and DUR share the value "dur", so either one names the same key.
     */
    String DUR = "dur";
    String EXTRA = "extra";
    String COVER = "cover";
    String ICON = "icon";
    String LOAD = "load";
    String REWARD = "reward";
    String VIDEO = "video";

    int UPLOAD_AD_TYPE_MOVE = 1;
    int UPLOAD_AD_TYPE_SPLASH = 2;

    String VIEW = "view";
    String CLICK = "click";


    /**
     * Ad event codes run from 0 to 5, and each value is distinct.
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int AD_LOAD = 5;


    int BN_AD_CHANNEL_CSJ = 1;
    int BN_AD_CHANNEL_GDT = 2;
    int BN_AD_CHANNEL_BN = 3; //jaltano ads

    int BNQD_UPLOAD_ERROR_LOGIC = 11;
    int BNQD_UPLOAD_ERROR_HTTP = 12;


    String BN_KEY_AMOUNT = "amount";
    String BN_KEY_NAMD = "namd";
    String BN_KEY_VERIFY = "verify";
    String BN_FILE_KEY_ISSIGNUP = "isSignUp";
    String BN_ORIENTATION = "orientation";


    String BN_SMALL_UID = "small_uid";

    /*上传数据type*/
    String UPLOAD_EXTRA = "extra";
    /**
     * UPLOAD_EXTRA and EXTRA are both "extra", and UPLOAD_TYPE and TYPE are both "type", so each
     * pair produces the same key.
     */
    String UPLOAD_AD = "ad";
    String UPLOAD_ADUNIONAD = "adunionad";
    String UPLOAD_ADUNION = "adunion";
    String UPLOAD_EVENT = "event";
    String UPLOAD_SHAREREQ = "sharereq";
    String UPLOAD_SHARESUCC = "sharesucc";
    String UPLOAD_REQ_TIME = "req_time";
    String UPLOAD_REPORT_TIME = "report_time";

    String UPLOAD_TYPE = "type";

    String BN_BUNDLE = "bn_bundle";
    String BNSYCVERSION = "bnsycVERSION";
    //单机全局唯一识别码
    String BN_SMALL_UID_SIGN = "BN_SMALL_UID_SIGN";
    //单击序列分布
    String BN_SMALL_UID_KEYS = "BN_SMALL_UID_KEYS";
    //日志级别
    String BN_SMALL_LOG_LEVEL = "BN_SMALL_LOG_LEVEL";
    //key值
    String BN_SMALL_SECRET = "BN_SMALL_SECRET";
    //bugly id
    String BN_SMALL_BUGLY_ID = "BN_SMALL_BUGLY_ID";

    /*切换sdk用的*/
    String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";
    String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";
    String IS_GDT_SDK = "BN_IS_GDT_SDK";

    /*包名下的配置文件*/
    String PATH_app_log_config = "bnsdk/config/app_log_config.json";

    String PATH_permission_config = "yhsdk/config/permission_config.json";


    /**
     * 小游戏
     */

    String FILENAME_DAILY = "jaltano/daily";
    String FILENAME_USER = "jaltano/user";

}
