/*
 * Bridges BN_AdSDK to the data and ad layers. initData fetches init data through MainModel, checks
 * it and saves it with BnDataManager, and when an update is requested runs the update flow before
 * reporting. loadingAd calls the ad module's getAdData with mode 0, and showAd calls it with mode
 * 1 unless params carry a non-empty loading_id, in which case it shows from the cache. The
 * background flag and lifecycle methods that BN_AdSDK calls come from BnStatisticsController.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnDataManager;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnStatisticsController;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 *  ad功能model入口
 */

public class BnAdController extends BnStatisticsController {


    public BnAdController() {}

    /**
     * 获取初始化数据，需要更新时先弹出更新提示
     */
    public void initData(final InitCallBack initCallBack) {
        // With a null callback nothing is fetched, because the result would have nowhere to go.
        if (initCallBack == null) return;
        MainModel model = new MainModel();
        model.init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String msg, InitEntity entity) {
                SmallLog.show("BnAdController", "init data result " + code + " " + msg);
                // judgeInitData returns null for unusable data. That path reports code 0 with a
                // fixed message and saves nothing.
                final InitEntity initEntity = BnDataManager.judgeInitData(entity);
                if (initEntity == null) {
                    SmallLog.show("BnAdController", "reultData is null");
                    initCallBack.result(0, "初始化失败，获取初始化数据错误");
                    return;
                }
                // Saved before the update check, so the data is stored even while an update prompt
                // is pending.
                BnDataManager.saveInitData(initEntity);
                try {
                    if (initEntity.getUpdate() != null) {
                        InitEntity.Update updateEntity = initEntity.getUpdate();
                        // State "1" delays the result until OnUpdateListener fires. The return
                        // stops a second, immediate report, and an exception here falls through to
                        // that immediate report.
                        if ("1".equals(updateEntity.getState())) {
                            BnSdkManager.update(updateEntity.getUpdate_type(), updateEntity.getMsg(), updateEntity.getLink(), new OnUpdateListener() {
                                @Override
                                public void result() {
                                    initCallBack.result(code, msg);
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception e) {
                    SmallLog.show("BnAdController", "show update dialog error, " + e.getMessage());
                    e.printStackTrace();
                }
                initCallBack.result(code, msg);
            }
        });
    }

    /**
     * 获取数据并加载广告
     */
    public void loadingAd(BnAdEntity showAdEntity, BnShowAdCallBack callBack) {
        BnAdSDK.getInstance().getAdData(0, showAdEntity, callBack);
    }

    /**
     * 获取数据并展示广告
     */
    public void showAd(BnAdEntity showAdEntity, BnShowAdCallBack callBack) {

        // The value is cast to String, so a non-String loading_id throws. For example,
        // {"loading_id":"abc"} goes to the cache, while a missing key or "" fetches with mode 1.
        if (showAdEntity.getParams() != null && showAdEntity.getParams().containsKey("loading_id") && !TextUtils.isEmpty((String) showAdEntity.getParams().get("loading_id"))) {
            BnAdSDK.getInstance().showAdFromCache(showAdEntity, callBack);
        } else {
            BnAdSDK.getInstance().getAdData(1, showAdEntity, callBack);
        }
    }

    public interface InitCallBack {
        void result(int code, String msg);
    }
}
