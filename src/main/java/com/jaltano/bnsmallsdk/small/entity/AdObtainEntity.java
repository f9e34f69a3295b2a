/*
 * Holds one ad record: an integer type, an integer ad union id, a string ad id and a
 * BnVideoInfoEntity, each with a plain getter and setter. Being Serializable, it can go through
 * Java serialization.
 */
package com.jaltano.bnsmallsdk.small.entity;

import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;

import java.io.Serializable;

public class AdObtainEntity implements Serializable {

    //广告类型
    private int type;
    //广告商ID
    private int adunion_id;
    //广告ID
    private String adunion_adid;
    /**
     * This field is serialized with the object, so a non-null BnVideoInfoEntity must itself be
     * Serializable.
     */
    private BnVideoInfoEntity bn_adinfo;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public void setAdunion_id(int adunion_id) {
        this.adunion_id = adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }

    public void setAdunion_adid(String adunion_adid) {
        this.adunion_adid = adunion_adid;
    }


    public BnVideoInfoEntity getBnAdinfo() {
        return bn_adinfo;
    }

    public void setBnAdinfo(BnVideoInfoEntity bn_adinfo) {
        this.bn_adinfo = bn_adinfo;
    }
}
