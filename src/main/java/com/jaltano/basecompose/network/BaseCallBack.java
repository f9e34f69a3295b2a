package com.jaltano.basecompose.network;

import java.io.IOException;

/**
 * 业务层的回调
 */

public interface BaseCallBack<T> {

    //数据返回
    public void onResponse(String json)throws IOException;

    //请求成功
    public void onSuccess(T content,int code,String msg);
    //请求失败
    public void onError(T content,int code,String msg);


}
