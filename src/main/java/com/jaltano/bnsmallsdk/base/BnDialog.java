/*
 * Dialog that ignores show and hide while its isRealy flag is false; BaseDialogFragment sets the
 * flag to true in onStart and to false in onStop.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Description : dialog
 */
public class BnDialog extends Dialog {
    public BnDialog( @NonNull Context context) {
        super(context);
    }

    public BnDialog( @NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BnDialog( @NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Defaults to true, so a BnDialog used outside that fragment behaves like a plain Dialog.
     */
    private boolean isRealy = true;

    public void setRealy(boolean realy) {
        isRealy = realy;
    }

    @Override
    public void hide() {
        if(isRealy)
            super.hide();
    }

    @Override
    public void show() {
        if(isRealy)
            super.show();
    }
}
