/*
 * Game-event hooks for ad statistics, called at launch, data start, registration, login, logout,
 * role changes and exit. `BnStatisticsAdSDK` acts on some of them and leaves the rest empty.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.content.Context;

public interface StatisticsAdSDK {
    //第一次开始启动游戏软件的时候调用
    void create(Context context);

    //开启大数据时调用
    void init(Context context);

    //游戏界面显示启动
    void startGame(Context context);

    //用户注册后调用
    void register(StatisticsAdEntity param);

    //登陆成功后的回调接口
    void login(String uid, boolean isSuccess);

    //登出
    void logout(boolean isSuccess);

    //刷新用户信息
    void updateRole(StatisticsAdEntity param);

    //创建游戏角色
    void createRole(StatisticsAdEntity param);

    //回到初始界面
    void enterHome();

    //退出游戏
    void exitGame(Context context);
}
