package com.jaltano.bnsmallsdk.share;

public interface OnShareLitsener {
    void result(String paramsType, int shareType, String extra, String msg);
}
