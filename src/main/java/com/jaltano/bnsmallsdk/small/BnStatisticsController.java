package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;

import java.util.HashMap;

/**
 * Tracks foreground or background state and opens or closes play-duration statistics.
 */
public class BnStatisticsController {

    /**
     * Both the accessors and volatile guard this flag. The check and the set in onResume are still
     * two separate calls.
     */
    private volatile boolean isBackground = false;

    /**
     * 统计上报
     * @param data
     */
    public void uploadGame(HashMap<String, Object> data) {
        StatisticsSdk.getInstance().uploadGame(data);
    }

    /**
     * app go to home
     */
    public void goAppToHome() {
        // 切换到了后台 或者 个人中间界面
        // close duration
        StatisticsSdk.getInstance().durEnd();
    }

    /**
     * app back from home
     */
    public void backAppFromHome() {
        // start duration
        StatisticsSdk.getInstance().durStart();
    }

    /**
     * set app state
     * @param background
     */
    public synchronized void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * get app state
     * @return
     */
    public synchronized boolean isBackground() {
        return isBackground;
    }

    /**
     * exit
     */
    public void exit() {
        // 结束行为数据统计
        StatisticsSdk.getInstance().durEnd();
        // Duration is closed before the ad statistics exit, so the last session is recorded when
        // the game quits.
        BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());

    }

    /**
     * Also called from exit and goAppToHome, so durEnd can run more than once per session.
     */
    public void onDestroy() {
        StatisticsSdk.getInstance().durEnd();
    }
}
