/*
 * Bottom-anchored share dialog that shows a grid of share targets. On a tap it passes the tapped
 * entry's type and the stored extra string to BnShareSdk.share, then dismisses itself. Call
 * setData, and optionally setOnShareLitsener, before the view is created, because initView reads
 * the list to build the adapter and the click handler reads the extra and the listener. A 500 ms
 * main-thread timer ignores further taps while the first share is starting. onDestroy cancels any
 * timer still pending.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

/**
 * 分享弹框
 */
public class BnShareDialogFragment extends DialogFragment {

    /**
     * Inflated once and kept, so a recreated view reuses the same layout and grid.
     */
    protected View contentView;
    private GridView gridView;
    private List<ShareViewEntity> datas;
    private String extra;
    private OnShareLitsener onShareLitsener;
    /**
     * True from a tap until the 500 ms runnable clears it; taps in between are ignored.
     */
    private boolean isClick=false;
    private Handler handler;
    /**
     * Clears the tap guard, then drops the handler through endClick so the next tap creates a
     * fresh one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isClick=false;
            endClick();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if(contentView==null){
            contentView = inflater.inflate(UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_share_main), container, false);
            gridView=contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_gv));
        }
        // Runs even when the view is reused, rebuilding the adapter from the current datas list.
        initView();
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建Dialog并设置样式主题
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // Dimming behind the dialog is switched on here; the amount is set to 0.5 below on API
            // 14 and above.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 透明背景，宽度铺满，高度自适应，显示在底部
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getWindow().setDimAmount(0.5f);
            }
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Set here rather than in onCreateDialog, since the dialog and its window exist by the
            // time the view is created.
            getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(),BnR.style.bn_animate_dialog_vertical));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialog();
    }

    private void initDialog() {
        // getDialog() is available by onStart, so touch-outside dismissal is set here; a tap
        // outside the sheet closes it without sharing.
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * datas is read when the view is created, so it must be set before showing; extra is read at
     * tap time and passed unchanged into every share result.
     */
    public void setData(String extra,List<ShareViewEntity> datas){
        this.datas=datas;
        this.extra=extra;
    }


    private void initView(){
        BnShareViewAdapter adapter=new BnShareViewAdapter(getActivity(),datas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A second tap within 500 ms of the first is dropped, so one selection cannot
                // start two share requests before dismiss takes effect.
                if (isClick) {
                    SmallLog.show("BnShareDialogFragment", "Prevent quick clicks");
                    return;
                }
                startClick();
                SmallLog.show("BnShareDialogFragment", "select share " + i);
                // Position i indexes the same datas list the adapter was built from, so the tapped
                // entry's type chooses the share channel.
                BnShareSdk.getInstance().share(datas.get(i).type,extra,onShareLitsener);
                dismiss();
            }
        });
    }



    private void startClick(){
        isClick=true;
        // A new main-looper handler is created for each accepted tap; endClick nulls it again
        // after the delay.
        handler = new Handler(Looper.getMainLooper());
        // 500毫秒间隔
        handler.postDelayed(runnable,500);
    }

    private void endClick(){
        try {
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        handler=null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes a guard runnable that is still pending, so it cannot run after the fragment
            // is destroyed.
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        handler=null;
        runnable=null;
    }

    /**
     * Optional; BnShareSdk checks the listener for null before every report, so leaving it unset
     * only suppresses the results.
     */
    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }
}
