/*
 * Callback for a download's outcome: the saved path on success, or a message on failure.
 */
package com.jaltano.bnsmallsdk.small.download;

public interface DownloadResult {
    void dlSuccess(String path);
    void dlFail(String msg);
}
