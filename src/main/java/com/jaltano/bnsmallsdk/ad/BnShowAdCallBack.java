/*
 * Callback reporting an ad outcome with the entity, a code and a message.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;

public interface BnShowAdCallBack {
    public void result(BnAdEntity bnAdEntity, int code, String checkMsg);
}
