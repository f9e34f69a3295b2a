/*
 * Runs a full-screen rewarded video ad from ad data passed in the starting Intent, reporting each
 * stage to BnVideoManager as a numeric result code with a message. onCreate reads the data,
 * initView inflates a video layout and an end-card layout into one FrameLayout, and setData fills
 * them, loads the icon and cover images and calls loadVideo, which plays a cached file or
 * downloads it first. Images and video share one file cache with a subdirectory per type, each
 * file named by the MD5 of the ad id. The videoState field ties player callbacks to the lifecycle:
 * onPrepared and videoShow start the countdown, onPause and onResume save and restore the
 * position, completion shows the end card, and onDestroy stops error reporting.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Only a fresh launch is played: a restored instance is finished with an error in onCreate, so all
 * state here lives for one showing of one ad.
 */
public class BnRewardVideoActivity extends Activity {

    /**
     * Sound state for the page; the voice icon toggles it and onPrepared reapplies it to each
     * newly prepared player.
     */
    private boolean isVoice = true;
    // 0未开始播放、1播放中、2播放暂停、3被销毁
    private int videoState = 0;
    /**
     * Ad content read from the Intent in initData; when it stays null, onCreate finishes before
     * any view or handler is set up, so later methods assume it is non-null.
     */
    private BnVideoInfoEntity bnVideoInfoEntity;
    private VideoView bnVideoView;
    private FrameLayout parentView;
    private ImageView bnIvVoice;
    private TextView bnTvTime;
    private ProgressBar bnPbLoad;
    private RelativeLayout bnRlBanner;
    private ImageView bnIvHead;
    private TextView bnTvName, bnTvContent;
    private Button bnBtnClick;
    /**
     * adView holds the video, timer, banner and voice icon; finishView is the end card shown on
     * completion, added to the same FrameLayout after adView.
     */
    private View adView, finishView;
    private ImageView bnEndIvHead, bnEndIvClose, bnEndIvIcon;
    private TextView bnEndTvName, bnEndTvContent;
    private Button bnEndBtnAction;

    /**
     * Countdown values in whole seconds. Both start at the duration rounded up in videoShow, e.g.
     * 15300 ms gives 16; timeRunnable then lowers videoTime as playback advances while totalTime
     * stays fixed.
     */
    private int videoTime, totalTime;
    /**
     * Playback position in milliseconds, taken in onPause and sought back to in onPrepared when
     * the player is re-prepared after a resume.
     */
    private long stopProgress;
    /**
     * The MD5 of this id names every cache file for the ad, so icon, cover and video lookups,
     * downloads and playback all depend on it being set in initData.
     */
    private String adId;
    /**
     * Icon handed to clickAdButton; it stays null until the icon is decoded from the cache or a
     * download.
     */
    private Bitmap iconBitmap;
    /**
     * Debounce flag for the two action buttons; clickAction clears it and a delayed task sets it
     * again 800 ms later.
     */
    private boolean canClick = true;
    /**
     * Player captured in onPrepared; until then the voice icon click does nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Main-thread handler driving timeRunnable; created in onCreate only when ad data is present,
     * and cleared in onDestroy.
     */
    private Handler timeHandler;
    /**
     * Polls the playback position every 100 ms and shows the seconds left as totalTime minus whole
     * seconds played. With totalTime 16 and a position of 2500 ms, floor(2.5) is 2 and the label
     * shows 14. The text is set only when the value changes, and the task stops reposting once
     * videoTime is 1 or less, so the last value shown is 1.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                double time = bnVideoView.getCurrentPosition();
                double sec = (time / 1000);
                try {
                    int tempTime = totalTime - (int) Math.floor(sec);
                    if (tempTime != videoTime) {
                        videoTime = tempTime;
                        bnTvTime.setText(videoTime + "");
                    }
                } catch (Exception e) {
                    SmallLog.show("BnRewardVideoActivity", "query video time error " + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                SmallLog.show("BnRewardVideoActivity", "query video time error " + e.getMessage());
                e.printStackTrace();
            }
            if (videoTime > 1) {
                timeHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * A non-null saved state means the system recreated the page, such as after process death; it
     * is reported as a playback error and finished rather than rebuilt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            SmallLog.show("BnRewardVideoActivity", "onCreate and savedInstanceState is not null");
            getAdError("视频播放异常");
        } else {
            SmallLog.show("BnRewardVideoActivity", "onCreate");
            setContentView(UIManager.getLayout(this, BnR.layout.bn_activity_reward_video));
            initData();
            // initData swallows its own exceptions, so a null entity is the one signal that the
            // Intent data was missing or unreadable.
            if (bnVideoInfoEntity == null) {
                getAdError("获取数据失败");
            } else {
                // The handler must exist before playback starts, because videoShow posts
                // timeRunnable through it once the player is prepared.
                timeHandler = new Handler(Looper.getMainLooper());
                initView();
            }
        }
    }

    /**
     * Reads orientation and ad data from the Intent. Orientation "0" requests landscape; any other
     * value, a missing extra or an error requests portrait. An exception while reading the bundle
     * is logged and leaves bnVideoInfoEntity null for onCreate to report.
     */
    private void initData() {
        this.canClick = true;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    String orientationStr = intent.getStringExtra("orientation");
                    if ("0".equals(orientationStr)) {
                        SmallLog.show("BnRewardVideoActivity", "the orientation is LANDSCAPE");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The ad data is expected as a Serializable under "ad_data" inside the bundle
                // extra "bn_bundle".
                Bundle bd = intent.getBundleExtra("bn_bundle");
                AdObtainEntity dataEntity = (AdObtainEntity) bd.getSerializable("ad_data");
                adId = dataEntity.getAdunion_adid();
                if (dataEntity != null) {
                    bnVideoInfoEntity = dataEntity.getBnAdinfo();
                }
            } else {
                SmallLog.show("BnRewardVideoActivity", "init data error, intent is null");
            }
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "init data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports code 5 with the message only while videoState is below 3, so failures arriving after
     * onDestroy are not reported; the page is finished in every case.
     */
    private void getAdError(String errorMsg) {
        if (this.videoState < 3) {
            BnVideoManager.getInstance().bnVideoResult(5, errorMsg);
        }
        finish();
    }

    /**
     * Reports code 0, then builds the page. A failure to find the container or inflate the video
     * layout ends the page through getAdError. After both views are added it calls create() on the
     * listener to show the loading state, then setData.
     */
    private void initView() {
        BnVideoManager.getInstance().bnVideoResult(0, "广告开始");
        parentView = findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_fl_content));
        if (parentView == null) {
            SmallLog.show("BnRewardVideoActivity", "parentView is null");
            getAdError("加载视频页面失败");
        } else {
            adView = LayoutInflater.from(BnRewardVideoActivity.this).inflate(UIManager.getLayout(BnRewardVideoActivity.this, BnR.layout.bn_view_reward_video), parentView, false);
            if (adView == null) {
                SmallLog.show("BnRewardVideoActivity", "adview is null");
                getAdError("加载视频页面失败");
            } else {
                bnVideoView = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_vv));
                bnTvTime = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_tv_time));
                bnRlBanner = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_rl_banner));
                bnIvHead = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_iv_head));
                bnTvName = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_tv_name));
                bnBtnClick = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_btn_click));
                bnTvContent = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_tv_content));
                bnIvVoice = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_iv_voice));
                bnPbLoad = adView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_pb_load));
                // The end-card layout follows the current orientation: in portrait, screen_pattern
                // "1" picks the horizontal layout and any other value the vertical one; in
                // landscape a single game layout is used.
                if (android.content.res.Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    if ("1".equals(bnVideoInfoEntity.getScreen_pattern())) {
                        finishView = LayoutInflater.from(BnRewardVideoActivity.this).inflate(UIManager.getLayout(BnRewardVideoActivity.this, BnR.layout.bn_video_ad_horizontal), parentView, false);
                    } else {
                        finishView = LayoutInflater.from(BnRewardVideoActivity.this).inflate(UIManager.getLayout(BnRewardVideoActivity.this, BnR.layout.bn_video_ad_vertical), parentView, false);
                    }
                } else {
                    finishView = LayoutInflater.from(BnRewardVideoActivity.this).inflate(UIManager.getLayout(BnRewardVideoActivity.this, BnR.layout.bn_video_ad_game_h), parentView, false);
                }
                //加载结束布局view
                finishView.setVisibility(View.GONE);
                if (finishView != null) {
                    bnEndIvHead = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_iv_head));
                    bnEndIvClose = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_iv_close));
                    bnEndIvIcon = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_iv_icon));
                    bnEndTvName = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_tv_name));
                    bnEndTvContent = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_tv_content));
                    bnEndBtnAction = finishView.findViewById(UIManager.getID(BnRewardVideoActivity.this, BnR.id.bn_btn_action));
                }
                //视频广告布局
                adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // adView is added before finishView; a FrameLayout draws later children above
                // earlier ones, so the end card, once visible, covers the video layout.
                parentView.addView(adView);
                //加载结束布局view
                finishView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentView.addView(finishView);
                //刷新数据
                bnOnRewardVideoListener.create();
                setData();
            }
        }
    }

    /**
     * Fills both layouts with the same title and text, wires the voice, close and action controls,
     * starts the icon and cover loads and ends with loadVideo. On a cache miss the image loads are
     * asynchronous, so the video may start before the images appear.
     */
    private void setData() {
        bnTvName.setText(bnVideoInfoEntity.getApp_title());
        bnEndTvName.setText(bnVideoInfoEntity.getApp_title());
        bnTvContent.setText(bnVideoInfoEntity.getApp_copywriting());
        bnEndTvContent.setText(bnVideoInfoEntity.getApp_copywriting());
        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_open));
        //静音点击
        bnIvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (isVoice) {
                        SmallLog.show("BnRewardVideoActivity", "close voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_close));
                        // isVoice is reapplied in onPrepared when the player is re-prepared
                        // after a resume.
                        mediaPlayer.setVolume(0, 0);
                        isVoice = false;
                    } else {
                        SmallLog.show("BnRewardVideoActivity", "open voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_open));
                        mediaPlayer.setVolume(1, 1);
                        isVoice = true;
                    }
                }
            }
        });
        //关闭activity
        bnEndIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmallLog.show("BnRewardVideoActivity", "close video activity");
                BnVideoManager.getInstance().bnVideoResult(6, "激励视频广告页面关闭");
                finish();
            }
        });
        bnBtnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAction();
            }
        });
        bnEndBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAction();
            }
        });
        showAppIcon();
        showAppCover();
        // jump_type "1" gives both buttons one label and any other value gives them the other, so
        // the two buttons always share a label.
        if ("1".equals(bnVideoInfoEntity.getJump_type())) {
            bnBtnClick.setText("立即下载");
            bnEndBtnAction.setText("立即下载");
        } else {
            bnBtnClick.setText("立即查看");
            bnEndBtnAction.setText("立即查看");
        }
        loadVideo();
    }

    /**
     * Shows the app icon on the banner and the end card. A cached file under icon is decoded
     * directly; otherwise the whole icon directory is cleared and the image is downloaded, and the
     * download also writes the new cache file.
     */
    private void showAppIcon() {
        if (getExistsFromCache("icon")) {
            try {
                SmallLog.show("BnRewardVideoActivity", "get icon form cache");
                String cachePath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/icon/" + HashUtils.md5(BnRewardVideoActivity.this.adId);
                Bitmap bm = BitmapFactory.decodeFile(cachePath);
                if (bm != null) {
                    iconBitmap = bm;
                    bnIvHead.setImageBitmap(bm);
                    bnEndIvIcon.setImageBitmap(bm);
                }
            } catch (Exception e) {
                SmallLog.show("BnRewardVideoActivity", "get icon cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            SmallLog.show("BnRewardVideoActivity", "will request icon form http");
            clearCache("icon");
            //请求广告头部信息
            getHttpPic(bnVideoInfoEntity.getApp_icon(), "icon", new OnDownloadPicCallback() {
                @Override
                public void finish(final int code, final Bitmap bitmap) {
                    // getHttpPic calls back on the HTTP client's thread, so the views are updated
                    // by posting to the main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1 && bitmap != null) {
                                iconBitmap = bitmap;
                                bnIvHead.setImageBitmap(bitmap);
                                bnEndIvIcon.setImageBitmap(bitmap);
                            } else {
                                SmallLog.show("BnRewardVideoActivity", "download icon error " + code);
                            }
                            handler.removeCallbacks(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same cache-or-download flow as showAppIcon, for the cover shown in the end card's head
     * image; the cover is not kept in a field.
     */
    private void showAppCover() {
        if (getExistsFromCache("cover")) {
            try {
                SmallLog.show("BnRewardVideoActivity", "get cover form cache");
                String cachePath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/cover/" + HashUtils.md5(BnRewardVideoActivity.this.adId);
                Bitmap bm = BitmapFactory.decodeFile(cachePath);
                if (bm != null) {
                    bnEndIvHead.setImageBitmap(bm);
                }
            } catch (Exception e) {
                SmallLog.show("BnRewardVideoActivity", "get cover cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            clearCache("cover");
            //请求广告封面
            getHttpPic(bnVideoInfoEntity.getCover(), "cover", new OnDownloadPicCallback() {
                @Override
                public void finish(final int code, final Bitmap bitmap) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1 && bitmap != null) {
                                bnEndIvHead.setImageBitmap(bitmap);
                            } else {
                                SmallLog.show("BnRewardVideoActivity", "download cover error " + code);
                            }
                            handler.removeCallbacks(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports code 1, decodes the video URL and plays from the cache when a file for this ad
     * exists. Otherwise it clears the video directory, downloads into it and plays on completion;
     * every download failure path ends in getAdError. Existence is the only cache check, so any
     * file under the cache name is played as it is.
     */
    private void loadVideo() {
        BnVideoManager.getInstance().bnVideoResult(1, "开始加载视频");
        String videoUrl = decodeUrl(bnVideoInfoEntity.getVideo_url());
        // decodeUrl returns its input when decoding fails, so only an empty or null stored URL
        // reaches this branch.
        if (TextUtils.isEmpty(videoUrl)) {
            SmallLog.show("BnRewardVideoActivity", "load video error, url is null");
            getAdError("获取视频链接错误");
        } else {
            if (getExistsFromCache("video")) {
                SmallLog.show("BnRewardVideoActivity", "load video form cache");
                // A cache hit reports code 8 before playing.
                BnVideoManager.getInstance().bnVideoResult(8, "从缓存中获取视频");
                playVideo();
            } else {
                SmallLog.show("BnRewardVideoActivity", "will download video form http");
                clearCache("video");
                // These listener methods are called from the download callback's thread; each
                // posts its work to the main looper because playVideo and getAdError touch views
                // and finish the activity.
                final DownloadListener downloadListener = new DownloadListener() {
                    @Override
                    public void start(long fileSize) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SmallLog.show("BnRewardVideoActivity", "start download video");
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void loading(int pro) {

                    }

                    @Override
                    public void complete(String path) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SmallLog.show("BnRewardVideoActivity", "complete download video");
                                playVideo();
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String msg) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SmallLog.show("BnRewardVideoActivity", "fail download video " + code + " " + msg);
                                getAdError("[" + code + "]广告加载失败");
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void loadfail(final String msg) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SmallLog.show("BnRewardVideoActivity", "loadfail download video " + msg);
                                getAdError("广告加载失败");
                                handler.removeCallbacks(this);
                            }
                        });
                    }
                };
                BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
                // This callback does its own streaming, so the listener passed to download is
                // driven from here: fail with code -1 for a transport error or with the status for
                // a non-success response, start with the content length, then complete or
                // loadfail.
                httpHelper.download(videoUrl, downloadListener, 0, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        downloadListener.fail(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            downloadListener.fail(response.code(), response.message());
                            return;
                        }
                        long fileSize = response.body().contentLength();
                        downloadListener.start(fileSize);
                        InputStream input = null;
                        FileOutputStream output = null;
                        // Copies the body in 2048-byte chunks into video/<MD5 of adId>, the same
                        // path playVideo and getExistsFromCache use.
                        byte[] buff = new byte[2048];
                        int len;
                        File saveFile = null;
                        try {
                            input = response.body().byteStream();
                            String filePath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/video";
                            File saveDir = new File(filePath);
                            if (!saveDir.exists()) {
                                saveDir.mkdirs();
                            }
                            saveFile = new File(saveDir, HashUtils.md5(adId));
                            output = new FileOutputStream(saveFile);
                            while ((len = input.read(buff)) != -1) {
                                output.write(buff, 0, len);
                            }
                            downloadListener.complete(saveFile.getAbsoluteFile() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A broken download must not stay under the cache name, which
                            // getExistsFromCache takes as a complete video.
                            if (saveFile != null) {
                                saveFile.delete();
                            }
                            downloadListener.loadfail(e.getMessage());
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds <cache root>/<type>/<MD5 of adId> and reports whether it exists. An exception from
     * the hash or the path lookup yields false, which sends the caller down the download path.
     */
    private boolean getExistsFromCache(String cacheType) {
        try {
            String cachePath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + cacheType + "/" + HashUtils.md5(adId);
            File cacheFile = new File(cachePath);
            return cacheFile.exists();
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "get exists error " + cacheType + " " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Points the VideoView at the cached file and installs the prepare, error and completion
     * listeners before start; VideoView defers the start until the media is prepared. Any
     * exception here ends the page with a playback failure.
     */
    private void playVideo() {
        try {
            String videoPath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/video/" + HashUtils.md5(adId);
            Uri uri = Uri.parse(videoPath);
            bnVideoView.setVideoURI(uri);
            bnVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    SmallLog.show("BnRewardVideoActivity", "onPrepared");
                    // The captured player is what the mute toggle and the API 26+ seek use.
                    mediaPlayer = mp;
                    // A re-prepared player starts with sound, so a muted page mutes it again.
                    if (!isVoice) {
                        mp.setVolume(0, 0);
                    }
                    // State 2 means onResume re-prepared the player after a pause; the seek to
                    // stopProgress and the restart are posted to run after this callback. On API
                    // 26 and above the MediaPlayer seek also asks for SEEK_CLOSEST, landing on the
                    // exact frame rather than a nearby sync point.
                    if (videoState == 2 && bnVideoView != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    bnVideoView.seekTo((int) stopProgress);
                                    mediaPlayer.seekTo((int) stopProgress, MediaPlayer.SEEK_CLOSEST);
                                } else {
                                    bnVideoView.seekTo((int) stopProgress);
                                }
                                bnVideoView.start();
                            }
                        });
                        // Setting state 1 here, before videoShow runs below, makes videoShow skip
                        // its first-show setup on a resume.
                        videoState = 1;
                    }
                    bnOnRewardVideoListener.videoShow(mp);
                }
            });
            //设置错误回调
            bnVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    SmallLog.show("BnRewardVideoActivity", "onError");
                    bnOnRewardVideoListener.videoError(mp, what, extra);
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own.
                    return true;
                }
            });

            //设置播放结束监听
            bnVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    SmallLog.show("BnRewardVideoActivity", "onCompletion");
                    bnOnRewardVideoListener.VideoCompletion(mp);
                }
            });
            bnVideoView.start();
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "play video error " + e.getMessage());
            e.printStackTrace();
            getAdError("广告播放失败");
        }
    }

    /**
     * Fetches an image with a GET, decodes it and reports through the callback: code 1 with the
     * bitmap, or code 0 with null for a transport error, a status other than 200, a zero content
     * length or a failed decode. After reporting success it writes the bitmap as a JPEG at quality
     * 100 to dirName/<MD5 of adId>, so a cached icon or cover is re-encoded as JPEG. With a null
     * callback nothing is requested.
     */
    public void getHttpPic(final String url, final String dirName, final OnDownloadPicCallback onDownloadPicCallback) {
        if (onDownloadPicCallback == null) {
            return;
        }
        BnHttpHelper httpRequest = new BnHttpHelper.Builder().build();
        httpRequest.httpget(url, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadPicCallback.finish(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    long fileSize = response.body() == null ? 0 : response.body().contentLength();
                    // A content length of -1 means unknown and still passes; only an explicit zero
                    // is rejected.
                    if (fileSize != 0) {
                        InputStream input = null;
                        FileOutputStream output = null;
                        try {
                            input = response.body().byteStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                            if (bitmap != null) {
                                onDownloadPicCallback.finish(1, bitmap);
                                String filePath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + dirName;
                                File saveDir = new File(filePath);
                                if (!saveDir.exists()) {
                                    saveDir.mkdirs();
                                }
                                File saveFile = new File(saveDir, HashUtils.md5(adId));
                                output = new FileOutputStream(saveFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                            } else {
                                onDownloadPicCallback.finish(0, null);
                            }
                        } catch (Exception e) {
                            onDownloadPicCallback.finish(0, null);
                            SmallLog.show("BnRewardVideoActivity", "load pic error " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        }
                    } else {
                        response.close();
                        onDownloadPicCallback.finish(0, null);
                    }
                } else {
                    response.close();
                    onDownloadPicCallback.finish(0, null);
                }
            }
        });
    }

    /**
     * Deletes every file directly inside the type directory, not only this ad's, so each type
     * keeps only the files written after the last clear. A missing directory makes listFiles
     * return null; the resulting exception is caught and logged and nothing is deleted.
     */
    private void clearCache(String type) {
        try {
            String dirPath = BnFileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + type;
            File dir = new File(dirPath);
            File[] cacheFiles = dir.listFiles();
            if (cacheFiles.length >= 1) {
                for (int i = 0; i < cacheFiles.length; i++) {
                    cacheFiles[i].delete();
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "clear cache from " + type + " error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hands the click to BnVideoManager with the icon, title, jump URL and package name, then
     * ignores further clicks for 800 ms. If that call throws, the jump URL is opened directly in a
     * browser and the debounce is not started.
     */
    private void clickAction() {
        if (!canClick) {
            SmallLog.show("BnRewardVideoActivity", "is click now");
            return;
        }
        try {
            BnVideoManager.getInstance().clickAdButton(iconBitmap, bnVideoInfoEntity.getApp_title(), bnVideoInfoEntity.getJump_url(), bnVideoInfoEntity.getPackage_name());
            canClick = false;
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClick = true;
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
            //直接跳转到对应链接
            intentToWeb(bnVideoInfoEntity.getJump_url());
        }
    }

    /**
     * 打开系统浏览器
     */
    private void intentToWeb(String url) {
        // Opens the URL with ACTION_VIEW; a URL that no app can handle, or a null URL, ends in the
        // catch and is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "into web error: " + e.getMessage());
        }
    }

    /**
     * Stage listener driven by this activity itself: create from initView, videoShow from
     * onPrepared, videoError from the error listener and VideoCompletion from the completion
     * listener. It is a field initializer, so it exists before onCreate runs.
     */
    private BnOnRewardVideoListener bnOnRewardVideoListener = new BnOnRewardVideoListener() {
        // Resets to state 0 and shows only the progress bar; the banner, voice icon and timer stay
        // hidden until videoShow.
        @Override
        public void create() {
            videoState = 0;
            SmallLog.show("BnRewardVideoActivity", "reward create");
            bnRlBanner.setVisibility(View.GONE);
            bnIvVoice.setVisibility(View.GONE);
            bnTvTime.setVisibility(View.GONE);
            //显示加载条
            bnPbLoad.setVisibility(View.VISIBLE);
        }

        // Runs its setup only on the first prepare, while videoState is 0: reports code 2, reveals
        // the banner and voice icon, and sets both countdown values from the duration, e.g. 9001
        // ms gives 10. A duration that rounds to 0 or below leaves the timer hidden and not
        // started.
        @Override
        public void videoShow(final MediaPlayer mediaPlayer) {
            if (videoState < 1) {
                videoState = 1;
                SmallLog.show("BnRewardVideoActivity", "reward show, video total time " + bnVideoView.getDuration());
                //发送广告展示事件
                BnVideoManager.getInstance().bnVideoResult(2, "广告展示");
                bnRlBanner.setVisibility(View.VISIBLE);
                bnIvVoice.setVisibility(View.VISIBLE);
                bnPbLoad.setVisibility(View.GONE);
                double time = bnVideoView.getDuration();
                double sec = time / 1000;
                videoTime = (int) Math.ceil(sec);
                totalTime = (int) Math.ceil(sec);
                if (videoTime > 0) {
                    timeHandler.postDelayed(timeRunnable, 100);
                    bnTvTime.setText(videoTime + "");
                    bnTvTime.setVisibility(View.VISIBLE);
                } else {
                    SmallLog.show("BnRewardVideoActivity", "reward show, get video time error " + videoTime);
                }
            }
        }

        // Hides the loading bar and ends the page with the player's what code in the message.
        @Override
        public void videoError(MediaPlayer mediaPlayer, int what, int extra) {
            SmallLog.show("BnRewardVideoActivity", "play video error " + what);
            bnPbLoad.setVisibility(View.GONE);
            getAdError("[" + what + "]视频播放错误");
        }

        // Shows the end card, hides the video and reports codes 3 then 4, in that order.
        // videoState is not lowered here, so the back key still does not close the page on the end
        // card.
        @Override
        public void VideoCompletion(MediaPlayer mediaPlayer) {
            SmallLog.show("BnRewardVideoActivity", "play video completion ");
            //显示加载结束图像
            finishView.setVisibility(View.VISIBLE);
            //隐藏视频
            bnVideoView.setVisibility(View.GONE);
            BnVideoManager.getInstance().bnVideoResult(3, "视频播放完成");
            BnVideoManager.getInstance().bnVideoResult(4, "视频成功激励");
        }
    };

    /**
     * Only a playing video is paused: the position is saved to stopProgress and the state becomes
     * 2, for onResume and onPrepared to act on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoState == 1 && bnVideoView != null) {
            SmallLog.show("BnRewardVideoActivity", "stop video on pause");
            stopProgress = bnVideoView.getCurrentPosition();
            bnVideoView.pause();
            videoState = 2;
        }
    }

    /**
     * VideoView.resume reopens the media, and the onPrepared that follows, seeing state 2,
     * performs the seek and restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoState == 2 && bnVideoView != null) {
            SmallLog.show("BnRewardVideoActivity", "start video on onResume");
            bnVideoView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets state 3 first so that getAdError no longer reports, removes the pending countdown, then
     * stops playback and removes the VideoView from adView. Both null checks also cover a page
     * that ended in onCreate, where neither the handler nor the views were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoState = 3;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler = null;
            timeRunnable = null;
        }
        if (adView instanceof ViewGroup) {
            try {
                bnVideoView.stopPlayback();
                ((ViewGroup) adView).removeView(bnVideoView);
                bnVideoView = null;
                SmallLog.show("BnRewardVideoActivity", "remove video");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result of getHttpPic. It may be called on the HTTP client's background thread, so the
     * implementations here post their UI work to the main looper.
     */
    public interface OnDownloadPicCallback {
        /**
         * 下载完成
         *
         * @param code   状态码0失败1成功
         * @param bitmap bitmap
         */
        void finish(int code, Bitmap bitmap);
    }

    /**
     * 解码url
     *
     * @param url 原url
     * @return 返回解码后的url
     */
    private String decodeUrl(String url) {
        // Decodes Base64, then RC4 with the secret from BnSmallManager. On any exception or an
        // empty result the stored value is returned unchanged.
        try {
            byte[] sourceBuff = Base64.decode(url, Base64.DEFAULT);
            String dUrl = RC4.decry_RC4(sourceBuff, BnSmallManager.getInstance().getSecret());
            if (!TextUtils.isEmpty(dUrl)) {
                SmallLog.show("BnRewardVideoActivity", "decode url success ");
                return dUrl;
            }
        } catch (Exception e) {
            SmallLog.show("BnRewardVideoActivity", "decode url error " + e.getMessage());
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Back is always consumed. It closes the page, reporting code 6, only before the video is
     * first shown; once videoState reaches 1 the back key does nothing and the end card's close
     * icon is the exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //视频展示前才允许返回关闭
                if (videoState < 1) {
                    BnVideoManager.getInstance().bnVideoResult(6, "激励视频广告页面关闭");
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
