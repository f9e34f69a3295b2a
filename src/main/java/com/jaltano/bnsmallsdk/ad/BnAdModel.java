/*
 * Caches ad entities in memory by ad id. Regular ads queue up per id and are handed out oldest
 * first, one per call. Float ads keep a single entity per id, which a later call for that id
 * overwrites. The two maps are separate, so an id stored with setData is never returned by
 * getFloatAd.
 */
package com.jaltano.bnsmallsdk.ad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BnAdModel {

    /**
     * Created on the first setData call; getData treats a null map as an empty cache.
     */
    private HashMap<String, List<BnAdEntity>> adMap;
    private HashMap<String, BnAdEntity> floatAds = new HashMap<String, BnAdEntity>(16);

    public void setData(String adid, BnAdEntity entity) {
        if (adMap == null) {
            adMap = new HashMap<String, List<BnAdEntity>>(16);
        }
        try {
            SmallLog.show("CsjAdModel", "save ad " + adid);
            List<BnAdEntity> list = new ArrayList<BnAdEntity>();
            // A known id reuses its existing list, so two calls with id "a" leave a list of two
            // entities. If the key maps to null, the entity is dropped.
            if (adMap.containsKey(adid))
                list = adMap.get(adid);
            if (list != null) {
                list.add(entity);
                adMap.put(adid, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BnAdEntity getData(String adid) {
        if (adMap != null && adMap.containsKey(adid)) {
            SmallLog.show("CsjAdModel", "get ad " + adid);
            List<BnAdEntity> list = adMap.get(adid);
            if (list != null && list.size() > 0) {
                // Takes the head and removes it, so each stored entity is returned once, in
                // insertion order. The emptied list stays in the map, and later calls return null.
                BnAdEntity entity = list.get(0);
                list.remove(0);
                return entity;
            }
        }
        return null;
    }

    /**
     * 浮窗的单独缓存
     */
    public void setFloatAd(String adid, BnAdEntity entity) {
        if (floatAds == null) {
            floatAds = new HashMap<String, BnAdEntity>(16);
        }
        try {
            // Empty or null ids are ignored; a second entity for the same id replaces the first.
            if (!TextUtils.isEmpty(adid))
                floatAds.put(adid, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BnAdEntity getFloatAd(String adid) {
        if (floatAds != null && floatAds.size() > 0 && !TextUtils.isEmpty(adid)) {
            // Can still return null for an id that was never stored.
            return floatAds.get(adid);
        }
        return null;
    }
}
