/*
 * Keeps ads loaded ahead of display in per-position queues, first in first out. `loading` appends
 * an ad under its position id and `getAd` takes the oldest one back out. The map is not
 * synchronized, so both must be called from one thread.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 保存离屏预加载 Ad
 */
public class GdtAdModel {
    /**
     * Position id to queued ads. A list is created on the first `loading` for an id and stays in
     * the map after it is emptied.
     */
    private HashMap<String, List<GdtAdManager.GdtAdMoveHelper>> adMap;

    /**
     * Replaces the map, so any ads queued before this call are dropped.
     */
    public void init() {
        adMap = new HashMap<String, List<GdtAdManager.GdtAdMoveHelper>>(16);
    }

    /**
     * Appends to the tail, so loading a then b under "p1" queues them as [a, b]. An ad added twice
     * under one id is queued twice.
     */
    public void loading(String posId, GdtAdManager.GdtAdMoveHelper ad) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("CsjAdModel", "save ad " + posId);
            List<GdtAdManager.GdtAdMoveHelper> ads = new ArrayList<>();
            if (adMap.containsKey(posId)) {
                ads = adMap.get(posId);
            }
            if (ads != null) {
                ads.add(ad);
                adMap.put(posId, ads);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and returns the head, so with [a, b] under "p1", calls return a, then b, then null.
     * An unknown id or an empty queue also gives null.
     */
    public GdtAdManager.GdtAdMoveHelper getAd(String posId) {
        if (adMap != null && adMap.containsKey(posId)) {
            SmallLog.show("CsjAdModel", "get ad " + posId);
            List<GdtAdManager.GdtAdMoveHelper> ads = adMap.get(posId);
            if (ads != null && ads.size() > 0) {
                GdtAdManager.GdtAdMoveHelper ad = ads.get(0);
                ads.remove(0);
                return ad;
            }
        }
        return null;
    }
}
