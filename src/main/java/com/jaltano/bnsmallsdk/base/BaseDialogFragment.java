/*
 * Base class for the SDK's frameless, transparent dialog fragments. onCreate picks the style and
 * onCreateDialog supplies a BnDialog. onCreateView removes the title, dimming and background and
 * builds the content view once. onStart marks the BnDialog ready, then initDialog turns off
 * cancel-on-outside-touch and, on KitKat and later, overwrites the window flags, while onStop
 * clears the ready flag. Subclasses supply either a layout id or, by returning false from
 * isGetLayoutId, a view from setContentView, and do their setup in init.
 */
package com.jaltano.bnsmallsdk.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Description : 自定义DialogFragment
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Kept across onCreateView calls; once set, later calls return the same view and skip init, so
     * init runs once per fragment instance.
     */
    protected View contentView;
    /**
     * 在onCreateView里面缓存一下savedInstanceState
     */
    protected Bundle mSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateDialog, because getTheme hands the style set by setStyle
        // to the new BnDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyleId());
    }

    /**
     * KITKAT 及以上直接覆盖窗口 flags
     */
    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            // Replaces all existing window flags instead of adding to them, so only inset-decor
            // and fullscreen remain.
            getDialog().getWindow().getAttributes().flags = (
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;

        // getDialog returns null when the fragment is not shown as a dialog; the catch logs that
        // instead of failing view creation.
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentView == null) {
            if (isGetLayoutId()) {
                contentView = inflater.inflate(getLayoutId(), container, false);
            } else {
                contentView = setContentView();
            }
            init();
        }
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BnDialog(getActivity(), getTheme());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected boolean isGetLayoutId() {
        return true;
    }

    protected View setContentView() {
        return null;
    }

    protected void init() {}

    protected abstract int getLayoutId();

    protected void initDialog() {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        applyCompat();
    }

    @SuppressWarnings("ResourceAsColor")
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_base_dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onClose() {
        // With no activity or a finishing one, a plain dismiss is tried and any exception is
        // printed; otherwise dismissAllowingStateLoss avoids the exception raised once state has
        // been saved.
        if (getActivity() == null || getActivity().isFinishing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // BnDialog.show and hide take effect only while this flag is true.
        if (getDialog() instanceof BnDialog)
            ((BnDialog) getDialog()).setRealy(true);
        initDialog();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, which hides the dialog, so that hide call does nothing.
        if (getDialog() instanceof BnDialog)
            ((BnDialog) getDialog()).setRealy(false);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private OnDialogActionListener onDialogActionListener;

    public void setOnDialogActionListener(OnDialogActionListener listener) {
        onDialogActionListener = listener;
    }

    public interface OnDialogActionListener {
        void onDialogDismiss();

        void onDialogShow();
    }
}
