package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The launcher: builds HdModule, forwards the lifecycle to it, asks for the runtime permissions
 * through the SDK and then starts the SDK with init.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate. It is null before that.
     */
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The later callbacks forward through HdModule.instance, so the module is built here
        // before any of them run.
        new HdModule().onCreate();

        // The uid needs READ_PHONE_STATE, so init waits for the permissions.
        BnSmallSdk.getInstance().onRequestRunPermission(this, null, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                // init runs on any permission result, granted or not, because code is not checked.
                // It gets an empty parameter map.
                BnSmallSdk.getInstance().init(AppActivity.this, new HashMap<String, Object>(), new ICallBack() {
                    @Override
                    public void result(int code, JSONObject jsonObject) {
                        Log.i("AppActivity", "init result " + code + " " + jsonObject);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each callback calls super first and then forwards to the module.
        HdModule.instance.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HdModule.instance.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HdModule.instance.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HdModule.instance.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HdModule.instance.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HdModule.instance.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HdModule.instance.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HdModule.instance.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to HdModule.
        HdModule.instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to the SDK, which finishes the request started in onCreate.
        // HdModule never sees them.
        BnSmallSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
