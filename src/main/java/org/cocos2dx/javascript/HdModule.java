/*
 * Native side of a Cocos2d-x JavaScript bridge. Static methods give script code vibration,
 * clipboard copy, rewarded-video ads, a device UUID and a game version string, and instance
 * methods forward each activity lifecycle event to the ad SDK. The constructor fills the static
 * app, vibrator and telephony fields, so it must run before any static method that uses them. Ad
 * results arrive on the SDK callback, are mapped to numeric codes and are delivered to the script
 * through callBack on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class HdModule {

    public static HdModule instance;

    public static Vibrator vibrator;
    public static TelephonyManager telephonyManager;
    public static AppActivity app;

    HdModule(){
        Log.d("abc", "[Java_hd_module]------>初始化HD_MODULE: ");
        // Takes the activity from AppActivity.getInstance(), so the activity must exist before
        // this object is built; every static helper reads app.
        app = AppActivity.getInstance();
        vibrator = (Vibrator) app.getSystemService(Service.VIBRATOR_SERVICE);
        telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        instance = this;
    }
    //  手机振动
    public static void vibrateShort(int time) {
        // Vibrator.vibrate takes milliseconds, so a time of 50 gives a 50 ms buzz.
        vibrator.vibrate(time);
    }


    public static void showAlert() {

    }

    //  复制内容到粘贴板
    public static void uiPasteBoard(final String text) {
        // Posted to the main looper so the clipboard service is used on the UI thread, whichever
        // thread the script calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Log.v("MainActivity", "复制到剪切板 " + text);
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text copy", text);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    public static void loadAd(String id) {

        Log.v("MainActivity", "加载视频id " + id);
        HashMap<String ,Object> params = new HashMap<String ,Object> ();
        // Only an AD_LOAD result is inspected, and only to log its loading_id; if that key is
        // missing, the stack trace is printed and nothing else happens.
        BnSmallSdk.getInstance().loadingAd(id , params , new ICallBack(){
            @Override
            public void result(int code, JSONObject jsonObject) {
                Log.v("MainActivity", "加载视频结果 " + code);
                if(code == BN_Constant.AD_LOAD ){
                    try {
                        String  loading_id = jsonObject.getString("loading_id");
                        Log.v("MainActivity", "加载视频loadingId " + loading_id);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

            }
        }) ;

    }

    public static void showAd(final String adID) {
        // The show call runs on the main thread. Its results reach the script as 1 for AD_SHOW, 2
        // for AD_ENCOURAGE, 3 for AD_ERROR and 4 for AD_CLOSE, and a click sends nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Log.v("MainActivity", "播放广告id" + adID);

                HashMap<String, Object> params = new HashMap<String, Object>();
                BnSmallSdk.getInstance().showAd(adID, params, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject jsonObject) {
                        // Codes not listed in this switch are ignored without a log line.
                        switch (code) {
                            case BN_Constant.AD_ERROR:
                                Log.v("MainActivity", "广告错误" + jsonObject);
                                callBack("3");
                                break;
                            case BN_Constant.AD_SHOW:
                                Log.v("MainActivity", "广告展示" + jsonObject);
                                callBack("1");
                                break;
                            case BN_Constant.AD_CLOSE:
                                Log.v("MainActivity", "广告关闭" + jsonObject);
                                callBack("4");
                                break;
                            case BN_Constant.AD_CLICK:
                                Log.v("MainActivity", "广告点击" + jsonObject);
                                break;
                            case BN_Constant.AD_ENCOURAGE:
                                Log.v("MainActivity", "广告激励" + jsonObject);
                                callBack("2");
                                break;
                        }
                    }
                });
            }
        });
    }

    public static void callBack(final String result) {
        // Evaluation is queued onto the GL thread that drives the script engine. The result is
        // inserted unquoted, so callBack("2") runs rewardVideoAdCallBack(2) with a number
        // argument.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.NativeAnd.rewardVideoAdCallBack("+result+")");
            }
        });
    }

    public static String getDevicesInfo(){
        // Returns whatever identifier DeviceInfoManager supplies, after logging it.
        String deviceInfo = DeviceInfoManager.getInstance().getDeviceUUID();
        Log.d("abc", "[DeviceIdUtil]------>DeviceIdUtil: " + deviceInfo);
        return  deviceInfo;
    }

    public static void  init(){
    }



    public static String getGameVersion(){
        // Fixed string; it does not read the installed package version.
        return  "1.0.0";
    }


    /**
     * Each lifecycle method passes the static app rather than an argument to the SDK, so all of
     * them act on the activity the constructor captured.
     */
    public void onCreate(){
        BnSmallSdk.getInstance().onCreate(app);
    }

    public void onStart(){
        BnSmallSdk.getInstance().onStart(app);
    }

    public void onRestart(){
        BnSmallSdk.getInstance().onRestart(app);
    }

    public void onPause(){
        BnSmallSdk.getInstance().onPause(app);
    }

    public void onResume(){
        BnSmallSdk.getInstance().onResume(app);
    }

    public void onStop(){
        BnSmallSdk.getInstance().onStop(app);
    }

    public void onDestroy(){
        BnSmallSdk.getInstance().onDestroy(app);
    }

    public void onNewIntent(Intent intent){
        BnSmallSdk.getInstance().onNewIntent(app,intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(app,hasFocus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BnSmallSdk.getInstance().onActivityResult(app,requestCode,resultCode,data);
    }
}
