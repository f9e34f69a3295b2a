package com.jaltano.bnsmallsdk.share.entity;

/**
 * 功能说明：分享接口返回的分享内容
 */
public class BnShareInfoEntity {

    // 标题
    private String title;
    // 描述
    private String describe;
    // 跳转链接
    private String jump_url;
    // 图片链接
    private String img_url;

    /**
     * There are no setters. A key missing from the answer leaves its getter returning null.
     */
    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getImg_url() {
        return img_url;
    }
}
