/*
 * Handles browser-side WebView events: progress above 60 percent is reported as the page's real
 * finish, console messages go to the app log, and file chooser requests, from both legacy
 * openFileChooser forms and onShowFileChooser, are passed to one BnWebFileChoseListener. Both
 * listeners are optional and set through setters.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.utils.SmallLog;

public class BnWebChromeClient extends WebChromeClient {

    private BnOnProgressListener bnOnProgressListener;

    private BnWebFileChoseListener bnWebFileChoseListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Fires on every progress update above 60, not once: a load reporting 70, 90 and 100 calls
        // onPageRealFinish three times, so listeners must tolerate repeats.
        if (newProgress > 60) {
            if (bnOnProgressListener != null) {
                bnOnProgressListener.onPageRealFinish(view);
            }
        }
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Formats as "[LEVEL] message(source:line)", e.g. "[ERROR] x is undefined(app.js:12)".
        String message = "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("+consoleMessage.sourceId()+":"+consoleMessage.lineNumber()+")";
        SmallLog.show("WebView-Log", message);
        return super.onConsoleMessage(consoleMessage);
    }

    // Legacy file chooser entry point
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Both legacy forms ignore the accept type and capture hint and hand only the callback to
        // the listener; with no listener the callback is never answered.
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(uploadMsg);
        }
    }

    // Legacy file chooser entry point with capture hint
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(uploadMsg);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(filePathCallback);
        }
        // Returning true takes ownership of filePathCallback, so the listener must always invoke
        // it, even with null, or later chooser requests fail; without a listener false leaves it to the WebView.
        return bnWebFileChoseListener != null;
    }

    public void setBnWebFileChoseListener(BnWebFileChoseListener bnWebFileChoseListener) {
        this.bnWebFileChoseListener = bnWebFileChoseListener;
    }
}
