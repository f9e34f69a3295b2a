/*
 * Base for ad managers: turns a banner position code into an Android Gravity value that subclasses
 * can reuse.
 */
package com.jaltano.bnsmallsdk.ad;

import android.view.Gravity;

import com.jaltano.bnsmallsdk.utils.SmallLog;

public abstract class BaseAdManager {

    /**
     * banner广告
     * 根据typeid获取广告方位
     */
    protected int getBannerLocation(String type) {
        // Codes "0" to "8" map row by row onto a three-by-three grid: the top, middle and bottom
        // rows, each split into start, centre and end. "7" and any unknown code keep the
        // bottom-centre default, so both "7" and "9" give BOTTOM | CENTER. A null type throws
        // NullPointerException at the string switch.
        SmallLog.show("BaseAdManager", "banner ad location " + type);
        int gravity = Gravity.BOTTOM | Gravity.CENTER;
        switch (type) {
            case "0":
                gravity = Gravity.TOP | Gravity.START;
                break;
            case "1":
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case "2":
                gravity = Gravity.TOP | Gravity.END;
                break;
            case "3":
                gravity = Gravity.CENTER | Gravity.START;
                break;
            case "4":
                gravity = Gravity.CENTER;
                break;
            case "5":
                gravity = Gravity.CENTER | Gravity.END;
                break;
            case "6":
                gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case "7":
                break;
            case "8":
                gravity = Gravity.BOTTOM | Gravity.END;
                break;
        }
        return gravity;
    }
}
