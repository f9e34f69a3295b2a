/*
 * Takes a file chooser callback, raw-typed so single-Uri and Uri-array callbacks fit.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.webkit.ValueCallback;

public interface BnWebFileChoseListener {
    void getFile(ValueCallback filePathCallback);
}
