/*
 * Holds a single empty test method and no state.
 */
package com.jaltano.bnsmallsdk.ad;

public class BnRewardVideoView {

    public void test(){
    }

}
