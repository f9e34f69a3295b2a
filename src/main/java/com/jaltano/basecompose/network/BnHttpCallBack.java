/*
 * Turns a JSON body into typed callbacks. onResponse first reads the envelope untyped to compare
 * ret with getSuccessCode, then parses it again as BaseResponse<T> to hand content to onSuccess.
 * Any other ret, empty input or exception goes to onError with null content.
 */
package com.jaltano.basecompose.network;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @param <T>
 */
public abstract class BnHttpCallBack<T> implements BaseCallBack<T> {

    @Override
    public void onResponse(String json) throws IOException {
        //先判断ret的状态码，ret 是成功的状态码 获取指定的数据，如果ret 错误，解析错误
        if (!TextUtils.isEmpty(json)) {
            try {
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse == null) {
                    onError(null, 200, "数据为空");
                    return;
                }
                // A missing ret throws here and lands in the catch as -1. Example: ret "1" with
                // msg "ok" calls onSuccess(content, 1, "ok"); ret "1002" calls onError(null, 1002,
                // msg).
                if (baseResponse.ret.equals(getSuccessCode())) {
                    BaseResponse<T> response = getJson( json);
                    onSuccess(response.content , Integer.parseInt(getSuccessCode()) ,response.msg);
                } else {
                    try {
                        onError(null, Integer.parseInt(baseResponse.ret), baseResponse.msg);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        onError(null,-1, "返回码有误");
                    }
                }
            } catch (Exception e) {

                // Also catches exceptions thrown from inside onSuccess, reporting them as -1.
                e.printStackTrace();
                onError(null, -1, "获取解析错误");
            }
        } else {
            onError(null, 200, "数据为空");
        }

    }

    //请求成功
    @Override
    public abstract void onSuccess(T content, int code, String msg);


    //获取自己的成功的ret状态码
    protected String getSuccessCode() {
        // Overrides must return a numeric string, because the success path parses it with
        // Integer.parseInt.
        return "1";
    }


    @Override
    public void onError(T content, int code, String msg) {

    }

    private BaseResponse<T> getJson(String json) throws Exception{
        Gson gson=new Gson();
        //获取对应的属性
        Type clazz= ((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Type type=  new ParameterizedTypeImpl(BaseResponse.class,new Type[]{clazz});
        BaseResponse<T> baseResponse = gson.fromJson(json,type);
        return baseResponse;
    }

}
