package com.jaltano.bnsmallsdk.share.entity;

/**
 * One row of the share dialog. The type values match those that BnSmallController.share assigns.
 */
public class ShareViewEntity {

    public String name;
    /** 0:微信 1:微信朋友圈 2:qq好友 3:qq空间 */
    public int type;
}
