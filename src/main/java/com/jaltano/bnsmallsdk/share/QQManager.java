/*
 * Wraps the Tencent Open SDK to share content to QQ (type 2) or Qzone (type 3). init creates the
 * Tencent instance from the QQ share app id in BnSmallManager's init entity; without that id every
 * share fails at once. share validates the content, builds the SDK bundle and launches the share
 * with the current context cast to an Activity. The outcome comes back through iUiListener once
 * setActivityResult forwards the activity result, and it goes to the OnShareResult most recently
 * stored by share.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QQManager {

    /**
     * Stays 0 until init finds an app id and creates the Tencent instance, then becomes 1; share
     * and setActivityResult both check it.
     */
    private int initState = 0;
    private Tencent tencent;
    /**
     * Holds only the latest caller's callback; the listener callbacks report to whichever one was
     * stored last.
     */
    private OnShareResult onShareResult;

    public QQManager() {
    }


    /**
     * 应用启动的时候初始化QQ
     */
    public void init() {
        // Reset first, so a repeated init with the id removed leaves sharing disabled.
        initState = 0;
        if (BnSmallManager.getInstance().getInitEntity() == null
                || TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getQqshare_appid())) {
            initState = 0;
            return;
        }
        tencent = Tencent.createInstance(BnSmallManager.getInstance().getInitEntity().getQqshare_appid(), BnSmallManager.getInstance().getContext().getApplicationContext());
        initState = 1;
    }


    public void share(int type, BnShareInfoEntity entity, OnShareResult onShareResult) {
        // A null callback makes share return silently without launching anything.
        if (onShareResult == null) {
            return;
        }
        if (initState == 0) {
            onShareResult.result(0, "未进行初始化，无法分享");
            return;
        }
        // Stored before validation, so later listener callbacks go to this caller even if this
        // share fails the checks below.
        this.onShareResult = onShareResult;
        if (!judgeData(entity)) {
            onShareResult.result(0, "分享数据不合理。");
            return;
        }

        Bundle params = new Bundle();
        // Both types set req_type 1. Type 2 sends imageUrl as a single string plus appName, while
        // type 3 sends imageUrl as a one-element list. Any other type gets only the common keys,
        // and no share is launched.
        if (type == 2) {
            params.putInt("req_type", 1);
            params.putString("imageUrl", entity.getImg_url());
            params.putString("appName", entity.getTitle());
        } else if (type == 3) {
            params.putInt("req_type", 1);
            ArrayList<String> paths = new ArrayList();
            paths.add(entity.getImg_url());
            params.putStringArrayList("imageUrl", paths);
        }
        params.putString("title", entity.getTitle());
        params.putString("summary", entity.getDescribe());
        params.putString("targetUrl", entity.getJump_url());
        if (tencent == null) {
            onShareResult.result(0, "分享失败，识别QQ错误");
            return;
        }
        if (type == 2) {
            // The context from BnSmallManager must be an Activity, or this cast throws; a
            // share-request statistic is uploaded right after each launch.
            tencent.shareToQQ((Activity) BnSmallManager.getInstance().getContext(), params, iUiListener);
            StatisticsSdk.getInstance().uploadShare("sharereq", null);
        } else if (type == 3) {
            tencent.shareToQzone((Activity) BnSmallManager.getInstance().getContext(), params, iUiListener);
            StatisticsSdk.getInstance().uploadShare("sharereq", null);
        }
    }

    /**
     * 判断分享数据是否完整
     */
    private boolean judgeData(BnShareInfoEntity entity) {

        if (TextUtils.isEmpty(entity.getTitle())) {
            SmallLog.show("QQManager", "judge share data, title is null");
            return false;
        }

        if (TextUtils.isEmpty(entity.getDescribe())) {
            SmallLog.show("QQManager", "judge share data, Describe is null");
            return false;
        }

        if (TextUtils.isEmpty(entity.getJump_url())) {
            SmallLog.show("QQManager", "judge share data, Jump_url is null");
            return false;
        }

        String[] jumpUrlParts = entity.getJump_url().split(":");
        if (jumpUrlParts.length <= 1) {
            SmallLog.show("QQManager", "judge share data, Jump_url is not url");
            return false;
        }

        if (TextUtils.isEmpty(entity.getImg_url())) {
            SmallLog.show("QQManager", "judge share data, Img_url is null");
            return false;
        }

        String[] imgUrlParts = entity.getImg_url().split(":");
        if (imgUrlParts.length <= 1) {
            SmallLog.show("QQManager", "judge share data, Img_url is not url");
            return false;
        }


        return true;
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103：QQ分享回调，10104：QQ空间分享回调
        if ((requestCode == 10103 || requestCode == 10104) && initState != 0) {
            // Hands the result to the SDK together with iUiListener, which then reports to the
            // stored onShareResult.
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
    }

    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // A success statistic carrying the QQ app id and type "3" is uploaded before the
            // caller is told, for both QQ and Qzone shares.
            SmallLog.show("QQManager", "qqshare back onComplete " + response.toString());
            Map<String, String> property = new HashMap<>();
            property.put("id", BnSmallManager.getInstance().getInitEntity().getQqshare_appid());
            property.put("type", "3");
            StatisticsSdk.getInstance().uploadShare("sharesucc", property);
            if (onShareResult != null) {
                String resultMsg = "";
                if (response != null) {
                    resultMsg = response.toString();
                }
                // The caller gets code 1 and a fixed success message; the SDK's response text is
                // not passed on.
                onShareResult.result(1, " 分享成功");
            }

        }

        @Override
        public void onError(UiError uiError) {
            SmallLog.show("QQManager", "qqshare back onError " + uiError.errorMessage);
            if (onShareResult != null) {
                // Errors and cancels both report code 0; the error text comes from getHttpErrorMsg
                // applied to the SDK's error code and message.
                onShareResult.result(0, BaseModel.getHttpErrorMsg(uiError.errorCode, uiError.errorMessage));
            }
        }

        @Override
        public void onCancel() {
            SmallLog.show("QQManager", "qqshare back onCancel ");
            if (onShareResult != null) {
                onShareResult.result(0, "分享取消");
            }
        }
    };
}
