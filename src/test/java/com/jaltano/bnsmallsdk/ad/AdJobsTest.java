package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.HdModule;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

/** J3 to J6: preload, rewarded videos, banners and splashes as a game asks for them after the start. */
public class AdJobsTest extends AppTestBase {

    /** Every result an ad call reports, in order. */
    public static class Codes implements ICallBack {
        /**
         * The two lists grow together, so index i of each holds the code and data of the same
         * result call.
         */
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> data = new ArrayList<>();

        /**
         * Synchronized because the SDK may report from another thread while the test thread reads
         * through has and list.
         */
        @Override
        public synchronized void result(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }

        public synchronized boolean has(int code) {
            return codes.contains(code);
        }

        /**
         * Returns a copy taken under the lock, so an assertion compares a fixed snapshot even if
         * more results arrive.
         */
        public synchronized List<Integer> list() {
            return new ArrayList<>(codes);
        }
    }

    /**
     * Arguments come as key, value pairs; an odd count throws on the last key, none gives an empty
     * map, and a repeated key keeps its last value.
     */
    static HashMap<String, Object> params(String... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Waits for the SDK to start an activity of that class and returns its intent. */
    static Intent started(Application app, Class<?> cls) throws Exception {
        // A one-element array, since the lambda can only capture an effectively final local.
        final Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            // Drains every queued start on each poll; starts of other classes are dropped, and if
            // several match, the last one is kept.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component are skipped rather than matched by name.
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private BnSmallSdk sdk;

    @Before
    public void sdk() {
        sdk = BnSmallSdk.getInstance();
    }

    @Test
    public void loadingAdPreloadsVideosAndFloat() throws Exception {
        // Code 5 means loaded; the result echoes the position id as extra.
        Result csj = call(cb -> sdk.loadingAd("1001", params(), cb));
        assertEquals(5, csj.code);
        assertEquals("1", csj.data.getString("ad_type"));
        assertEquals("1001", csj.data.getString("extra"));
        assertEquals(5, call(cb -> sdk.loadingAd("1002", params(), cb)).code);
        Result floatAd = call(cb -> sdk.loadingAd("5001", params(), cb));
        assertEquals(5, floatAd.code);
        assertTrue(floatAd.data.getString("loading_id").startsWith("bn_float_001"));
        assertEquals("https://api.example/files/float.png", floatAd.data.getString("float_pic"));

        // The preloaded CSJ video is shown from the cache, without asking the server again.
        int obtains = server.count("/light-game-api/ads/obtain");
        Codes show = new Codes();
        sdk.showAd("1001", params(), show);
        // Codes as the own-video test steps through them: 1 on show, 3 on click, 4 on completion,
        // 2 on close.
        waitFor(() -> show.has(2));
        assertEquals("[1, 4, 2]", show.list().toString());
        // An equal count proves the show was served from the preload.
        assertEquals(obtains, server.count("/light-game-api/ads/obtain"));

        // The game's script side loads through HdModule, which only logs the result.
        HdModule.loadAd("1002");
        // The log line ends with the load result code, 5 here.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("加载视频结果 5")));
    }

    @Test
    public void adCallsRefuseBeforeInitEmptyIdAndUnknownPosition() throws Exception {
        String noInit = activity.getString(R.string.bn_tips_no_init);
        Codes init = new Codes();
        // Init is not awaited, so the two calls below run while it is still in flight and must be
        // refused.
        sdk.init(activity, params(), init);
        Result load = call(cb -> sdk.loadingAd("1001", params(), cb));
        Result show = call(cb -> sdk.showAd("1001", params(), cb));
        assertEquals(0, load.code);
        assertEquals(noInit, load.data.getString("msg"));
        assertEquals(0, show.code);
        assertEquals(noInit, show.data.getString("msg"));
        // Waits for init to finish so the checks below run against an initialised SDK.
        waitFor(() -> init.has(1));

        String emptyId = activity.getString(R.string.bn_tips_adid_cannot_null);
        // An empty id and a null id get the same message.
        assertEquals(emptyId, call(cb -> sdk.loadingAd("", params(), cb)).data.getString("msg"));
        assertEquals(emptyId, call(cb -> sdk.showAd(null, params(), cb)).data.getString("msg"));

        Result unknown = call(cb -> sdk.loadingAd("no_such_ad", params(), cb));
        assertEquals(0, unknown.code);
        // The bracketed prefix is the server's error code; the full message is passed so a failure
        // shows it.
        assertTrue(unknown.data.getString("msg"), unknown.data.getString("msg").startsWith("[1003]"));
        // A banner position cannot be preloaded.
        assertEquals(0, call(cb -> sdk.loadingAd("2001", params(), cb)).code);

        // The game's script side hears an error as 3.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        // The scripts list was cleared first, so only this call's scripts are checked.
        HdModule.showAd("no_such_ad");
        waitFor(() -> Cocos2dxJavascriptJavaBridge.SCRIPTS.contains("cc.NativeAnd.rewardVideoAdCallBack(3)"));
    }

    @Test
    public void rewardedVideosOfCsjAndGdtReachGameAndScript() throws Exception {
        // Cleared so that a size of 3 counts only the scripts of this show.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        HdModule.showAd("1001");
        waitFor(() -> Cocos2dxJavascriptJavaBridge.SCRIPTS.size() == 3);
        // The script side hears 2 before 4, unlike the 1, 4, 2 order an ICallBack gets.
        assertEquals("[cc.NativeAnd.rewardVideoAdCallBack(1), cc.NativeAnd.rewardVideoAdCallBack(2), "
                + "cc.NativeAnd.rewardVideoAdCallBack(4)]", Cocos2dxJavascriptJavaBridge.SCRIPTS.toString());

        Codes gdt = new Codes();
        sdk.showAd("1002", params(), gdt);
        waitFor(() -> gdt.has(2));
        assertEquals("[1, 4, 2]", gdt.list().toString());
        // The ad statistics reach the server and decode there (J15).
        waitFor(() -> server.ads().stream().anyMatch(a -> "reward".equals(a.getEvent()) && a.getAd() == 1002
                && a.getAdunion() == 2 && a.getType() == 1 && "10001".equals(a.getCommon().getAppid())));
    }

    @Test
    public void expiredPreloadedGdtVideoFailsAndFreesTheVideoGate() throws Exception {
        assertEquals(5, call(cb -> sdk.loadingAd("1002", params(), cb)).code);
        // The preload gets 31 minutes of clock time before the show, one past its 30-minute life.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31)); // the loaded video expires after 30
        Result expired = call(cb -> sdk.showAd("1002", params(), cb));
        assertEquals(0, expired.code);
        assertEquals("广告播放失败，无效广告", expired.data.getString("msg"));
        // A later show succeeding proves the failed one reopened the video gate; a shut gate would
        // answer with the busy message.
        Codes next = new Codes();
        sdk.showAd("1001", params(), next);
        waitFor(() -> next.has(2));
        assertEquals("[1, 4, 2]", next.list().toString());
    }

    @Test
    public void ownVideoDownloadsPlaysRewardsAndCloses() throws Exception {
        // Counted first, so the check below proves exactly one download for this show.
        int videos = server.count("/files/video.mp4");
        Codes codes = new Codes();
        sdk.showAd("1003", params(), codes);
        // Robolectric does not launch started activities; the test builds the page from the
        // captured intent.
        Intent intent = started(app, BnRewardVideoActivity.class);
        // One video at a time: the gate stays closed while the page is open.
        Result busy = call(cb -> sdk.showAd("1002", params(), cb));
        assertEquals(0, busy.code);
        assertEquals("当前视频广告正在展示，请勿重复展示", busy.data.getString("msg"));

        // setup runs the page through create, start and resume.
        ActivityController<BnRewardVideoActivity> page = Robolectric.buildActivity(BnRewardVideoActivity.class, intent).setup();
        VideoView video = page.get().findViewById(R.id.bn_vv);
        ShadowVideoView player = shadowOf(video);
        // The URI is set only once the asynchronous download has finished.
        waitFor(() -> player.getVideoURIString() != null);
        assertEquals(videos + 1, server.count("/files/video.mp4"));
        // The cached file is named by the md5 of the ad id.
        assertTrue(player.getVideoURIString().endsWith("jaltano/Ad/reward/video/" + HashUtils.md5("bn_video_001")));
        // Nothing is reported before the player is prepared.
        assertTrue(codes.list().isEmpty());

        // 14500 ms shows as 15 on the countdown, so partial seconds round up.
        player.setDuration(14500);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("[1]", codes.list().toString());
        TextView countdown = page.get().findViewById(R.id.bn_tv_time);
        assertEquals("15", countdown.getText().toString());

        // Muted, then the page is left and taken up again: the re-prepared player stays muted.
        page.get().findViewById(R.id.bn_iv_voice).performClick();
        page.pause().resume();
        // Volume is raised first so a 0 afterwards can only come from the SDK muting it on
        // prepare.
        MediaPlayer again = new MediaPlayer();
        again.setVolume(1, 1); // a new player plays with sound
        player.getOnPreparedListener().onPrepared(again);
        assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);

        // The ad button reports the click to the monitor url and to the game.
        page.get().findViewById(R.id.bn_btn_click).performClick();
        assertEquals("[1, 3]", codes.list().toString());
        waitFor(() -> server.clicks().stream().anyMatch(q -> q.contains("adpos=1003&adunion=3&adid=bn_video_001")));

        // The completion listener is called with a null player.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals("[1, 3, 4]", codes.list().toString());
        // On completion the video is hidden and the close button's container shown.
        assertEquals(View.GONE, video.getVisibility());
        View close = page.get().findViewById(R.id.bn_iv_close);
        assertEquals(View.VISIBLE, ((View) close.getParent()).getVisibility());
        close.performClick();
        // Closing adds 2 and finishes the page.
        assertEquals("[1, 3, 4, 2]", codes.list().toString());
        assertTrue(page.get().isFinishing());
        page.destroy();
    }

    @Test
    public void ownVideoThatFailsToDownloadReportsAnErrorAndKeepsNoFile() throws Exception {
        // The video server answers 404; then a download whose connection drops halfway.
        for (String[] ad : new String[][]{{"1004", "bn_video_002"}, {"1005", "bn_video_003"}}) {
            Codes codes = new Codes();
            sdk.showAd(ad[0], params(), codes);
            Intent intent = started(app, BnRewardVideoActivity.class);
            ActivityController<BnRewardVideoActivity> page = Robolectric.buildActivity(BnRewardVideoActivity.class, intent).setup();
            // Each failure reports only code 0, finishes the page and leaves no file at the
            // video's cache path.
            waitFor(() -> codes.has(0));
            assertEquals(ad[0], "[0]", codes.list().toString());
            assertTrue(page.get().isFinishing());
            assertFalse(ad[0], new File(Environment.getExternalStorageDirectory(),
                    "jaltano/Ad/reward/video/" + HashUtils.md5(ad[1])).exists());
            page.destroy();
        }
    }

    @Test
    public void bannerOfANetworkSwitchedOffAtInitReportsTheMissingFeature() throws Exception {
        // A process started with GDT switched off in its manifest: no ad SDK was built before.
        Bundle meta = ManifestUtils.getApplicationInfo().metaData;
        // Read when the ad SDK is built, so the change only takes effect after the singleton is
        // cleared below.
        meta.putString("BN_SWITCH_GDT_SDK", "false");
        try {
            // Clears BnAdSDK's static singleton by reflection so the next init builds it again;
            // the field name must match the class.
            Field single = BnAdSDK.class.getDeclaredField("bnAdSDK");
            single.setAccessible(true);
            single.set(null, null);
            Codes init = new Codes();
            sdk.init(activity, params(), init);
            waitFor(() -> init.has(1));
            Result banner = call(cb -> sdk.showAd("2002", params(), cb));
            assertEquals(0, banner.code);
            assertEquals("不存在广告功能", banner.data.getString("msg"));
        } finally {
            // Restored in finally so later tests see GDT switched on again.
            meta.putString("BN_SWITCH_GDT_SDK", "true");
        }
    }

    @Test
    public void bannersJoinTheGameViewAtTheirLocationAndReportClickAndClose() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Codes csj = new Codes();
        sdk.showAd("2001", params("location", "1"), csj);
        waitFor(() -> csj.has(1));
        // The banner is the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        // Location 1 places the banner at the top centre.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        ((ViewGroup) banner).getChildAt(0).performClick(); // the dislike icon
        assertEquals("[1, 3, 2]", csj.list().toString());
        // After the close the banner is no longer attached.
        assertNull(banner.getParent());

        Codes gdt = new Codes();
        sdk.showAd("2002", params("location", "8", "closable", "1"), gdt);
        waitFor(() -> gdt.has(1));
        banner = content.getChildAt(content.getChildCount() - 1);
        // Location 8 places the banner at the bottom end.
        assertEquals(Gravity.BOTTOM | Gravity.END, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        ((ViewGroup) banner).getChildAt(0).performClick(); // the close button
        assertEquals("[1, 3, 2]", gdt.list().toString());
    }

    @Test
    public void splashShowsInItsPageAndTheGateOpensAgain() throws Exception {
        // The second round succeeding also proves the first splash reopened the splash gate.
        for (String position : new String[]{"3001", "3002"}) {
            Codes codes = new Codes();
            sdk.showAd(position, params(), codes);
            Intent intent = started(app, BnSplashActivity.class);
            BnSplashActivity page = Robolectric.buildActivity(BnSplashActivity.class, intent).setup().get();
            waitFor(() -> codes.has(1));
            // One splash at a time.
            Result busy = call(cb -> sdk.showAd("3001", params(), cb));
            assertEquals("当前开屏广告正在展示，请勿重复展示", busy.data.getString("msg"));

            // The first child of the content is the splash container; its first child is the
            // clickable splash.
            ViewGroup container = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            container.getChildAt(0).performClick();
            // Gives the main looper 5 s in which the close and finish follow the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(position, "[1, 3, 2]", codes.list().toString());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void finishedCsjLoadStopsItsFiveSecondTimeout() throws Exception {
        BnAdEntity entity = new BnAdEntity("1001", params());
        Codes first = new Codes();
        // Code 5 reports a finished load.
        BnAdSDK.getInstance().getAdData(0, entity, (e, code, msg) -> first.result(code, null));
        waitFor(() -> first.has(5));
        // The next load of that ad starts as the first one's 5 s run out, and is still loading then.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Codes next = new Codes();
        BnAdSDK.getInstance().loadingAd(entity, (e, code, msg) -> next.result(code, null));
        // A timeout still pending from the first load would fire in these 10 s and add a code to
        // one of the lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[5]", first.list().toString());
        assertEquals("[5]", next.list().toString());
    }

    @Test
    public void adsWithoutInitDataFailInsteadOfCrashing() throws Exception {
        // A fresh install whose first init failed: a new process, no init data, the ad SDK set up anyway.
        Field instance = BnAdSDK.class.getDeclaredField("bnAdSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        BnSmallManager.getInstance().setInitEntity(null);
        BnAdSDK.getInstance().init();
        String noInit = "广告未进行初始化或者初始化失败，无法加载";
        String noAppId = "广告播放失败，获取广告AppId失败";
        // The CSJ positions 1001 and 2001 give one message, the GDT positions 1002 and 2002 the
        // other.
        String[][] expected = {{"1001", noInit}, {"1002", noAppId}, {"2001", noInit}, {"2002", noAppId}};
        for (String[] position : expected) {
            Result result = call(cb -> sdk.showAd(position[0], params(), cb));
            assertEquals(position[0], 0, result.code);
            assertEquals(position[1], result.data.getString("msg"));
        }
        // Splash positions must still start their page, which then reports 0.
        for (String position : new String[]{"3001", "3002"}) {
            Codes codes = new Codes();
            sdk.showAd(position, params(), codes);
            Robolectric.buildActivity(BnSplashActivity.class, started(app, BnSplashActivity.class)).setup();
            waitFor(() -> codes.has(0));
        }
    }
}
