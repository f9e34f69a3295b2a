/*
 * Carries configuration strings: app ids for two ad networks, a contact string, QQ and WeChat
 * share ids and keys, a server time and a nested Update block. Every value, including the time, is
 * kept as an unparsed String, so callers convert it themselves. StatisticsLeaveHelper.start reads
 * getTime and parses it as a long, and falls back to local time when it is empty or does not
 * parse.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class InitEntity {

    // 穿山甲广告appid
    private String adcsj_appid;
    // 广点通广告appid
    private String adgdt_appid;
    // 联系方式
    private String con_mode;
    // qq分享
    private String qqshare_appid;
    private String qqshare_appkey;
    // 微信分享key
    private String wxshare_appid;
    private String wxshare_appkey;
    // 服务器时间
    private String time;
    // 更新数据
    private Update update;

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public void setAdcsj_appid(String adcsj_appid) {
        this.adcsj_appid = adcsj_appid;
    }

    public String getAdgdt_appid() {
        return adgdt_appid;
    }

    public void setAdgdt_appid(String adgdt_appid) {
        this.adgdt_appid = adgdt_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public void setQqshare_appid(String qqshare_appid) {
        this.qqshare_appid = qqshare_appid;
    }

    public String getQqshare_appkey() {
        return qqshare_appkey;
    }

    public void setQqshare_appkey(String qqshare_appkey) {
        this.qqshare_appkey = qqshare_appkey;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public void setWxshare_appid(String wxshare_appid) {
        this.wxshare_appid = wxshare_appid;
    }

    public String getWxshare_appkey() {
        return wxshare_appkey;
    }

    public void setWxshare_appkey(String wxshare_appkey) {
        this.wxshare_appkey = wxshare_appkey;
    }

    public String getCon_mode() {
        return con_mode;
    }

    public void setCon_mode(String con_mode) {
        this.con_mode = con_mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    /**
     * All four values stay raw strings. Nothing here checks or converts state or update_type, so
     * any meaning they carry is decided by the code that reads this object.
     */
    public static class Update {
        // 更新小游戏数据
        private String state;
        // 更新资源
        private String link;
        // 更新类型
        private String update_type;
        // 更新提示
        private String msg;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public void setUpdate_type(String update_type) {
            this.update_type = update_type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
