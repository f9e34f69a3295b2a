package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: receives the outcome of a QQ / QZone request.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
