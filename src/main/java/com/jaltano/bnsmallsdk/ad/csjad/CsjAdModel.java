/*
 * Caches loaded reward video ads in first-in, first-out lists keyed by a string: loading appends
 * an ad under its key, and getAd removes and returns the oldest one. The map is created on demand
 * if init was never called.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CsjAdModel {

    /**
     * Each key maps to its ads in insertion order.
     */
    private HashMap<String, List<TTRewardVideoAd>> adMap;

    /**
     * Replaces the map, so any ads cached before are dropped.
     */
    public void init() {
        adMap = new HashMap<>(16);
    }

    public void loading(String key, TTRewardVideoAd ad) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("CsjAdModel", "save ad " + key);
            // A new list is used for an unseen key; an existing key reuses its list so ads pile up
            // behind earlier ones.
            List<TTRewardVideoAd> list = new ArrayList<>();
            if (adMap.containsKey(key)) {
                list = adMap.get(key);
            }
            if (list != null) {
                list.add(ad);
                adMap.put(key, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each cached ad is handed out once: after loading("k", a) and loading("k", b), getAd("k")
     * returns a, then b, then null.
     */
    public TTRewardVideoAd getAd(String key) {
        if (adMap != null && adMap.containsKey(key)) {
            SmallLog.show("CsjAdModel", "get ad " + key);
            List<TTRewardVideoAd> list = adMap.get(key);
            if (list != null && list.size() > 0) {
                TTRewardVideoAd info = list.get(0);
                list.remove(0);
                return info;
            }
        }
        return null;
    }
}
