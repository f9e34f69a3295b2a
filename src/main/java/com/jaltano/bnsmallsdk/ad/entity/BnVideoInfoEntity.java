/*
 * Serializable data holder for one ad's video, jump, app and click-monitor details. Every field is
 * a plain string with a getter and setter; nothing is parsed, defaulted or checked, so an unset
 * field reads as null.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

public class BnVideoInfoEntity implements Serializable {
    //视频播放地址
    private String video_url;
    //视频标题
    private String video_title;
    //跳转类型
    private String jump_type;
    //跳转地址
    private String jump_url;
    //屏幕方向
    private String screen_pattern;
    //封面图片
    private String cover;
    //应用图标
    private String app_icon;
    //标题
    private String app_title;
    //文案
    private String app_copywriting;
    //包名
    private String package_name;
    //广告点击监控地址
    private String monitor_url;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    /**
     * Returned as the raw string; which values are valid is left to the code that reads it.
     */
    public String getJump_type() {
        return jump_type;
    }

    /**
     * Any value is accepted, including null or empty.
     */
    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    /**
     * Screen orientation is kept as text and is not interpreted here.
     */
    public String getScreen_pattern() {
        return screen_pattern;
    }

    public void setScreen_pattern(String screen_pattern) {
        this.screen_pattern = screen_pattern;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getApp_title() {
        return app_title;
    }

    public void setApp_title(String app_title) {
        this.app_title = app_title;
    }

    public String getApp_copywriting() {
        return app_copywriting;
    }

    public void setApp_copywriting(String app_copywriting) {
        this.app_copywriting = app_copywriting;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * The package name is stored as given, with no format check.
     */
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getMonitor_url() {
        return monitor_url;
    }

    /**
     * The click monitor address is stored as given; nothing here requests it.
     */
    public void setMonitor_url(String monitor_url) {
        this.monitor_url = monitor_url;
    }
}
