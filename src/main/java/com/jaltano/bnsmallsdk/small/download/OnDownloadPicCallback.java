/*
 * Callback that delivers a bitmap together with an integer result type.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.graphics.Bitmap;

public interface OnDownloadPicCallback {
    void result(int resultType, Bitmap icon);
}
