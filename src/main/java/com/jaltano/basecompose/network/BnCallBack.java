/*
 * Adapts OkHttp's Callback into two hooks. For a 2xx reply the body is read to a string on the
 * OkHttp thread and handed to onSuccess on the main thread. Network errors, non-2xx codes and
 * exceptions while reading go to onFail on the OkHttp thread itself.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BnCallBack implements Callback {
    @Override
    public void onFailure(Call call, final IOException e) {
        NetworkLog.v("BnCallBack", "response fail: " + e.toString());
        onFail(HttpConstant.REQUEST_ERROR,"网络请求失败");
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            if(response.isSuccessful()){
                final String jsonData = response.body().string();
                final Handler handler=new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(jsonData);
                    }
                });
            }else{
                NetworkLog.v("BnCallBack", "response error: " + response.code() + "    " + response.message());
                response.close();
                // The HTTP status, e.g. 404 or 500, becomes the fail code.
                onFail(response.code() ,"请求服务器失败");
            }
        }catch (Exception e){
            NetworkLog.v("BnCallBack", "response error: " + e.toString());
            e.printStackTrace();
            // Covers failures while reading the body, reported as REQUEST_ERROR (-1).
            onFail(HttpConstant.REQUEST_ERROR ,"请求服务器失败");
        }

    }

    protected abstract void onSuccess(String response);

    /**
     * Does nothing by default; subclasses override it to react to failures.
     */
    protected void onFail(int code, String msg){

    }
}
