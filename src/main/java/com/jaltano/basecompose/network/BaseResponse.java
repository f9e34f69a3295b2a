/*
 * Gson target for the envelope: ret status, msg text, typed content.
 */
package com.jaltano.basecompose.network;

public class BaseResponse <T>{

    public String ret;
    public String msg;
    public T content;

}
