package com.jaltano.bnsmallsdk.ad;

import android.media.MediaPlayer;

/**
 * 视频广告监听过程
 */
public interface BnOnRewardVideoListener {
    // 用户视频播放完毕
    void VideoCompletion(MediaPlayer mediaPlayer);

    // 视频广告准备完毕，等待展示
    void create();

    // 视频不能正常播放
    void videoError(MediaPlayer mediaPlayer, int what, int extra);

    // 视频广告开始展示
    void videoShow(MediaPlayer mediaPlayer);
}
