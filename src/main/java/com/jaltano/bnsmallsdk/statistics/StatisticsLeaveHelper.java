/*
 * Keeps a running timestamp in shared preferences under "leave_time", so the last saved value
 * tracks when the session stopped. start seeds it from the InitEntity server time, or from
 * TimeUtil.unixTime when that is missing or unparsable, and saves it. It then posts a main-thread
 * task that adds 60 and saves again every 60 seconds. end sets state 2, which stops the task and
 * also blocks any later start on this instance.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 功能说明：
 * 记录离开时间的帮助类，启动后每隔一分钟将累加后的时间保存到本地
 */
public class StatisticsLeaveHelper {


    private static final int INTERVAL = 60 * 1000;  // 记录时长间隔
    private int state = 0;  // 0：初始化,1：开始使用,2：退出游戏,用于标识是否已经启动检测
    private long startTime;  //每局游戏开始时间，时间戳

    private Handler handler;

    /**
     * 功能说明：开始检测
     */
    public void start() {
        if (state != 0) {
            SmallLog.show("StatisticsLeaveHelper", "can not repeat start");
            return;
        }
        state = 1;
        startTime = 0;

        // 首次进入，对时间进行矫正
        if (BnSmallManager.getInstance().getInitEntity() != null &&
                !TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getTime())) {
            try {
                //使用服务器时间
                if (!TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getTime())) {
                    startTime = Long.parseLong(BnSmallManager.getInstance().getInitEntity().getTime());
                }
                SmallLog.show("StatisticsLeaveHelper", "the sever startTime is " + startTime);
            } catch (Exception e) {
                SmallLog.show("StatisticsLeaveHelper", "get time to long error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // 0 here means the server time was absent, unparsable or literally zero. For example, a
        // non-numeric time leaves 0, and local time is used.
        if (startTime == 0) {
            startTime = TimeUtil.unixTime();
        }
        saveLeaveTime();
        startCountDown();
    }


    /**
     * 功能说明：在主线程启动定时任务，每隔一个间隔保存一次时间
     */
    private void startCountDown() {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL);
    }


    /**
     * 功能说明：停止检测，取消定时任务
     */
    public void end() {
        SmallLog.show("StatisticsLeaveHelper", "end time");
        state = 2;
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                // This also drops any other pending messages on the handler. Because runnable is
                // nulled, this instance cannot schedule the task again.
                handler.removeCallbacksAndMessages(null);
                handler = null;
                runnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 功能说明：保存时间到本地
     */
    private void saveLeaveTime() {
        try {
            SmallLog.show("StatisticsLeaveHelper", "save time to native " + startTime);
            SharePreUtils.putString("leave_time", startTime + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 定时累加时间并保存到本地
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The state check ends the chain once end has set state 2.
            if (state == 1) {
                // 60 is added per 60000 ms tick, so startTime advances in seconds. For example,
                // 1000 becomes 1060, then 1120.
                startTime = startTime + 60;
                saveLeaveTime();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };
}
