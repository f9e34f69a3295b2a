/*
 * Builds the screen shown after a video finishes by inflating a horizontal or vertical layout,
 * chosen by the orientation passed to init. It records in initResult whether inflation produced a
 * view. initData checks that flag and does nothing more.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;

/**
 * 视频播放完毕界面
 */

public class BnRewardVideoFinishView {

    private View contentView; // 主view
    private TextView tvName;
    private TextView tvContent;
    private Button btnAction;
    private ImageView ivHead, ivIcon, ivClose;



    private Context context;
    private int orientation; // 屏幕方向 0：横屏，其它：竖屏
    private boolean initResult = false; // 是否初始化成功

    /**
     * Must run before initData; it stores both values and inflates the layout at once.
     */
    public void init(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        initView();
    }

    // 初始化view
    private void initView() {
        if (orientation == 0) {
            // With a null parent the layout is inflated detached from any view hierarchy.
            contentView = LayoutInflater.from(context).inflate(R.layout.bn_video_ad_horizontal, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.bn_video_ad_vertical, null);
        }

        // 如果contentView不为空的话，表明初始化成功
        if (contentView != null) {
            initResult = true;
        }
    }

    //  初始化数据
    public void initData(BnVideoInfoEntity bnVideoInfoEntity) {
        // If init was never called, initResult is still false and the method returns here.
        if (!initResult) { // 如果初始化失败，那么不在进行下一步操作
            return;
        }

    }
}
