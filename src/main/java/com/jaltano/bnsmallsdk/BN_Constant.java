/*
 * Shared integer codes and string keys; as interface fields they are all implicitly public, static
 * and final.
 */
package com.jaltano.bnsmallsdk;

public interface BN_Constant {
    /**
     * Each result pair uses 0 for failure and 1 for success, so CODE_, INIT_, GET_GAME_ and
     * SAVE_GAME_ values compare equal across groups. EXIT has only a success value.
     */
    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;
    int INIT_SUCCESS = 1;
    int INIT_ERROR = 0;
    int GET_GAME_SUCCESS = 1;
    int GET_GAME_ERROR = 0;
    int SAVE_GAME_SUCCESS = 1;
    int SAVE_GAME_ERROR = 0;
    int EXIT_SUCCESS = 1;

    /**
     * Ad event codes run from 0 to 5 with no gaps. AD_ERROR shares the value 0 with the failure
     * codes above.
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int AD_LOAD = 5;

    String AD_TYPE = "ad_type";
    String AD_ID = "ad_id";
    String APPID = "app_id";
    String RID = "rid";
    String UID = "uid";
    String GAME_VERSION = "gameVersion";
    String TYPE = "type";
    String CODE = "code";
    String MESSAGE = "msg";
    String LIMITTIME = "limitTime";
    String SHOWTIME = "showTime";
    String RL = "rl";
    String RN = "rn";
    /**
     * DATE holds the text "data", so any key matched against it must use that spelling.
     */
    String DATE = "data";
    String TIME = "time";
    String OFFLINE_TIME = "offline_time";
    String STRENGTH = "strength";
    String CLOSABLE = "closable";
    String ISPAD = "is_pad";
    String HEIGHT = "height";
    String WIDTH = "width";
    String EVENT = "event";
    String LOCATION = "location";
    String OFFSET_X = "offsetX";
    String OFFSET_Y = "offsetY";
    String INTERVAL = "interval";
    String STATE = "state";
    String EXTRA = "extra";
    String LOADINGID = "loading_id";
    String FLOATPIC = "float_pic";//浮标图片url
}
