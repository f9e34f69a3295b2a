/*
 * Callback with a single no-argument dismiss notification.
 */
package com.jaltano.bnsmallsdk.widget;

public interface OnDismissListener {
    void dismiss();
}
