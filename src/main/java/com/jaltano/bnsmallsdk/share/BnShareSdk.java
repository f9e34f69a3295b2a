/*
 * Singleton entry point for sharing: init creates both platform managers, and share runs the whole
 * flow. A share maps the UI type 0 to 3 to a request type and checks that the matching app package
 * is installed. It then fetches the content through BnShareModel and, on success, hands it to the
 * matching manager. That manager's result is wrapped to add the request type and the caller's
 * extra. Activity results and the wx callbacks are forwarded to the managers only after init has
 * run.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

public class BnShareSdk {

    private static BnShareSdk bnShareSdk;

    public static BnShareSdk getInstance() {
        if (bnShareSdk == null) {
            synchronized (BnShareSdk.class) {
                if (bnShareSdk == null) {
                    bnShareSdk = new BnShareSdk();
                }
            }
        }
        return bnShareSdk;
    }

    private WxManager wxManager;
    private QQManager qqManager;

    /**
     * Must run before any share reaches shareFromDetails, which uses both managers directly;
     * calling it again replaces both.
     */
    public void init(){
        wxManager=new WxManager();
        wxManager.init();
        qqManager=new QQManager();
        qqManager.init();

    }

    public IWXAPI getWxAPI() {
        if(wxManager!=null){
            return wxManager.getWxAPI();
        }
        return null;
    }


    public synchronized void share( int type, final String extra, final OnShareLitsener onShareLitsener){
        // 0、1 为微信分享，请求类型为2；2、3 为QQ分享，请求类型为3
        final Context context=BnSmallManager.getInstance().getContext();
        // Example: type 1 maps to 2, so the com.tencent.mm check runs and the request asks for
        // type 2 content; type 3 maps to 3 and checks com.tencent.mobileqq.
        int newType;
        if (type == 0 || type == 1) {
            newType = 2;
        } else if (type == 2 || type == 3) {
            newType = 3;
        } else {
            // Unknown types report code 0 with a null request type and stop before any network
            // call.
            if(onShareLitsener!=null){
                onShareLitsener.result(null,0,extra,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_share_fail_no_type)));
            }
            return;
        }
        if (newType == 2) {
            boolean hasWx=hasWx(BnSmallManager.getInstance().getContext());
            if (!hasWx) {
                if(onShareLitsener!=null){
                    // On this path the request type is reported as the string "2" or "3", with
                    // code 0.
                    onShareLitsener.result(newType+"",0,extra,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_share_fail_no_wx)));
                }
                return;
            }

        } else if (newType == 3) {
            boolean hasQq=hasQQ(BnSmallManager.getInstance().getContext());
            if (!hasQq) {
                if(onShareLitsener!=null){
                    onShareLitsener.result(newType+"",0,extra,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_share_fail_no_qq)));
                }
                return;
            }
        }

        // Copied into a final local so that the anonymous callback can read it.
        final int paramsType=newType;
        new BnShareModel().getShareInfo(newType, new BnShareModel.ShareCallBack() {
            @Override
            public void result(int resultCode, String msg, BnShareInfoEntity entity) {
                // Only 1 counts as success. Any other code, such as -1 or 0, is reported with a
                // null request type, and msg is appended directly to the localized failure text.
                if(resultCode==1){
                    // The original UI type is passed on rather than newType, because each manager
                    // has to tell its two targets apart.
                    shareFromDetails(paramsType+"",type,entity,extra,onShareLitsener);
                }else{
                    if(onShareLitsener!=null){
                        onShareLitsener.result(null, resultCode, extra, context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_share_fail))+msg);
                    }
                }
            }
        });
    }

    private synchronized void shareFromDetails( final String paramsType, int type, BnShareInfoEntity entity, final String extra, final OnShareLitsener onShareLitsener) {
        SmallLog.show("BnShareSdk", "will share from type " + type);
        // Adds the request type and extra to each manager result, so the listener receives the
        // same four fields as on the failure paths.
        OnShareResult onShareResult = new OnShareResult() {
            @Override
            public void result(int code, String msg) {
                if(onShareLitsener!=null){
                    SmallLog.show("BnShareSdk", "the share result " + code + msg + "  " + paramsType);
                    onShareLitsener.result(paramsType,code, extra, msg);
                }
            }
        };

        if (type == 0) {
            wxManager.share(type, entity, onShareResult);
        } else if (type == 1) {
            wxManager.share(type, entity, onShareResult);
        } else if (type == 2) {
            qqManager.share(type, entity, onShareResult);
        } else if (type == 3) {
            qqManager.share(type, entity, onShareResult);
        } else {
            // Reached only if this method is called with a type outside 0 to 3; share already
            // filters those out.
            if(onShareLitsener!=null){
                Context context= BnSmallManager.getInstance().getContext();
                onShareLitsener.result(null,0,extra,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_no_share_type)));
            }
        }
    }


    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnShareSdk", "onActivityResult");
        if(qqManager!=null){
            qqManager.setActivityResult(requestCode, resultCode, data);
        }
    }


    public void toWxsendMessage() {
        SmallLog.show("BnShareSdk", "toWxsendMessage");
        // WxShareHelper is notified first, and it is notified even when init has not run.
        WxShareHelper.getInstance().sendMessage();
        if(wxManager!=null){
            wxManager.toWxsendMessage();
        }
    }


    public void backWxsendMessage() {
        SmallLog.show("BnShareSdk", "backWxsendMessage");
        if(wxManager!=null){
            wxManager.backWxsendMessage();
        }
    }


    public void wxShareResult(int code, String msg) {
        SmallLog.show("BnShareSdk", "wxShareResult");
        if(wxManager!=null){
            wxManager.wxShareResult(code, msg);
        }
    }


    private boolean hasWx(Context context) {
        // Scans every installed package for an exact name match; returns false when the list is
        // null or nothing matches.
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        if (infoList != null) {
            for (int index = 0; index < infoList.size(); index++) {
                PackageInfo packageInfo = infoList.get(index);
                if (packageInfo.packageName.equals("com.tencent.mm")) {

                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Performs the same scan as hasWx but is static, and any exception from the package manager
     * yields false.
     */
    public static boolean hasQQ(Context context) {

        try {
            List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
            if (infoList != null) {
                for (int index = 0; index < infoList.size(); index++) {
                    PackageInfo packageInfo = infoList.get(index);
                    if ("com.tencent.mobileqq".equals(packageInfo.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
