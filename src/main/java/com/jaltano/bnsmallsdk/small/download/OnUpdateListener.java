/*
 * Listener with one no-argument method, result(), that passes no data.
 */
package com.jaltano.bnsmallsdk.small.download;

public interface OnUpdateListener {
    void result();
}
