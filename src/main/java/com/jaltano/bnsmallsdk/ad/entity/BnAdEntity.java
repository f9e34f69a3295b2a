/*
 * Serializable holder for one ad request: its position id, the caller's params, the server data, a
 * statistics map and the floating ad load result. The statistics map is built in two steps: the
 * constructor records the request time, and setObtainData adds the ad identifiers once server data
 * arrives, so statistics sent before that carry only req_time.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;

import java.io.Serializable;
import java.util.HashMap;

public class BnAdEntity implements Serializable {

    private String adpos_id;
    private String extra;
    private HashMap<String, Object> params;
    private AdObtainEntity adObtainEntity;
    //上报统计数据
    private HashMap<String, Object> uploadParams;
    //加载浮动广告的结果
    private AdLoadingResult adLoadingResult;

    /**
     * Extra is read from params and the upload map is created here, so both exist before any
     * server data is set.
     */
    public BnAdEntity(String adpos_id, HashMap<String, Object> params) {
        this.adpos_id = adpos_id;
        this.params = params;
        initExtra();
        createUploadParams();
    }

    /**
     * The request time is the wall clock in milliseconds at construction.
     */
    private void createUploadParams() {
        uploadParams = new HashMap<>();
        uploadParams.put("req_time", System.currentTimeMillis());
    }

    /**
     * A null argument is ignored and keeps any earlier data; a second non-null call overwrites the
     * four ad keys.
     */
    public void setObtainData(AdObtainEntity adObtainEntity) {
        if (adObtainEntity != null) {
            this.adObtainEntity = adObtainEntity;
            initUploadParams();
        }
    }

    /**
     * A null params map or a non-String "extra" value throws inside the try and leaves extra null.
     */
    private void initExtra() {
        try {
            if (params.containsKey("extra")) {
                extra = (String) params.get("extra");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUploadParams() {
        uploadParams.put("ad", adpos_id);
        uploadParams.put("adunion", adObtainEntity.getAdunion_id());
        uploadParams.put("adunionad", adObtainEntity.getAdunion_adid());
        uploadParams.put("type", adObtainEntity.getType());
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    public String getExtra() {
        return extra;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Returns the live map the entity keeps writing to, so later setObtainData calls change what
     * callers already hold.
     */
    public HashMap<String, Object> getUploadParams() {
        return uploadParams;
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    /**
     * Filled by the floating ad loader with its loadingId and cover image address.
     */
    public static class AdLoadingResult implements Serializable {
        private String loadingId;
        private String floatPic;

        public String getLoadingId() {
            return loadingId;
        }

        public void setLoadingId(String loadingId) {
            this.loadingId = loadingId;
        }

        public String getFloatPic() {
            return floatPic;
        }

        public void setFloatPic(String floatPic) {
            this.floatPic = floatPic;
        }
    }
}
