package com.jaltano.bnsmallsdk.small;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.OkHttpClientManager;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppTestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import okhttp3.Dispatcher;
import server.SdkServer;

/** The core jobs (init errors, network state, server time, cloud save, statistics, play/offline time). */
public class CoreJobsTest extends AppTestBase {

    private static final String INIT = "/light-game-api/initial";

    /** Robolectric keeps static state across tests: each test starts as a new process would. */
    interface Step {
        /**
         * Like Runnable, but the body may throw checked exceptions.
         */
        void run() throws Exception;
    }

    private static void withServerDown(Step step) throws Exception {
        // The port is kept so the restarted server answers at the same address.
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            // Restarted in finally, so a failing step still leaves a server for later tests.
            server = SdkServer.start(port);
        }
    }

    private static BnSmallSdk sdk() {
        return BnSmallSdk.getInstance();
    }

    private Result init() throws Exception {
        return call(cb -> sdk().init(activity, new HashMap<String, Object>(), cb));
    }

    private String string(String name) {
        return app.getString(UIManager.getString(app, name));
    }

    private List<ShadowLog.LogItem> initLogs() {
        // Filters a copy, leaving ShadowLog's own list untouched.
        List<ShadowLog.LogItem> logs = new ArrayList<>(ShadowLog.getLogsForTag("AppActivity"));
        logs.removeIf(item -> !item.msg.startsWith("init result "));
        return logs;
    }

    /** Ends the app and launches it again as a new process; returns the new init log line. */
    private String relaunch() throws Exception {
        controller.pause().stop().destroy();
        freshProcess();
        // Lines are counted first so the first one after them is this launch's.
        int before = initLogs().size();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        waitFor(() -> initLogs().size() > before);
        return initLogs().get(before).msg;
    }

    private static File file(String sdPath, String name) {
        // Files are kept under a folder named by the app id, 10001.
        return new File(BnFileUtils.getSDCardPath(sdPath) + "/10001", name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, SECONDS);
    }

    // J1: no app id in the manifest; server down with and without init data cached from an earlier start.
    @Test
    public void initReportsMissingAppIdAndServerDown() throws Exception {
        withServerDown(() -> {
            // With init data cached from the earlier start, the failure carries the server code,
            // -1.
            Result cached = init();
            assertEquals(0, cached.code);
            assertTrue(cached.data.toString(), cached.data.getString("msg").startsWith("[-1] "));
            // Fresh install: no cached init data, so the controller reports its own message.
            String uid = BnSmallManager.getInstance().getUid();
            // Deleting the cached init data, named by the md5 of the uid, makes this a fresh
            // install.
            assertTrue(new File(activity.getExternalFilesDir("userinfo"), HashUtils.md5(uid)).delete());
            Result fresh = init();
            assertEquals(0, fresh.code);
            assertEquals(string(BnR.string.bn_tips_init_fail_data_error), fresh.data.getString("msg"));
        });

        Bundle meta = ManifestUtils.getApplicationInfo().metaData;
        // A copy of the metadata so the removed key can be put back.
        Bundle saved = new Bundle(meta);
        meta.remove("BN_SMALL_APP_ID");
        try {
            int requests = server.count(INIT);
            String log = relaunch();
            assertEquals("init result 0 {\"msg\":\"" + string(BnR.string.bn_tips_appid_null) + "\"}", log);
            // An unchanged count proves no init request was sent without an app id.
            assertEquals(requests, server.count(INIT));
        } finally {
            meta.putAll(saved);
        }
    }

    // J12
    @Test
    public void networkStateFollowsConnectivity() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Android answers true since API 14; Robolectric's default is false.
        connectivity.setBackgroundDataSetting(true);
        assertEquals("1", call(cb -> sdk().sdkNetworkState(activity, cb)).data.getString("state"));
        // Without an active network, state is 0 while the code stays 1.
        connectivity.setActiveNetworkInfo(null);
        Result offline = call(cb -> sdk().sdkNetworkState(activity, cb));
        assertEquals(1, offline.code);
        assertEquals("0", offline.data.getString("state"));
    }

    // J13: the server's Base64(RC4(now)) comes back as plain unix seconds; no server: code 0, no time.
    @Test
    public void serverTimeIsDecryptedFromServerAnswer() throws Exception {
        Result result = call(cb -> sdk().sdkGetServiceTime(cb));
        assertEquals(1, result.code);
        // Allows up to 5 s between server and device clocks.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(result.data.getString("time")), 5);
        withServerDown(() -> {
            Result down = call(cb -> sdk().sdkGetServiceTime(cb));
            assertEquals(0, down.code);
            assertFalse(down.data.has("time"));
        });
    }

    // J14: encrypted local archive, posted each minute, read back from the server on a fresh install.
    @Test
    public void cloudSaveKeepsEncryptedArchiveAndSyncsWithServer() throws Exception {
        // The '+', '/' and non-ASCII text test the archive and server encodings.
        String data = "{\"level\":3,\"name\":\"玩家+1/2\"}";
        Result saved = call(cb -> sdk().saveGameData(data, cb));
        assertEquals(1, saved.code);
        File archive = file("jaltano/syncache", app.getPackageName());
        String text = read(archive);
        // The archive carries its version marker and no plain game data.
        assertTrue(text, text.contains("bnsycVERSION") && !text.contains("level"));
        assertEquals(data, call(cb -> sdk().getGameData(cb)).data.getString("data"));

        int posts = server.count("/light-game-api/date-persistence");
        // One minute of main-looper time triggers one post.
        idle(60);
        waitFor(() -> server.count("/light-game-api/date-persistence") == posts + 1);

        // With the local archive gone, the data can only come from the server.
        assertTrue(archive.delete());
        Result fromServer = call(cb -> sdk().getGameData(cb));
        assertEquals(1, fromServer.code);
        assertEquals(data, fromServer.data.getString("data"));

        // Empty data is refused.
        assertEquals(0, call(cb -> sdk().saveGameData("", cb)).code);
        // The archive cannot be written (a file stands where its folder goes): the save fails.
        File folder = archive.getParentFile();
        // A file in place of the archive folder makes the write fail.
        assertTrue(folder.delete() && folder.createNewFile());
        assertEquals(0, call(cb -> sdk().saveGameData(data, cb)).code);
    }

    /**
     * Returns the first report with that event, or null.
     */
    private static Report.QDSDKLogGame game(String event) {
        for (Report.QDSDKLogGame game : server.games()) {
            if (game.getEvent().equals(event)) {
                return game;
            }
        }
        return null;
    }

    // J15: a game report decodes at the server (the role name puts a '+' in its Base64); one sent
    // while the server is down waits in the disk queue and is replayed after the next start, then
    // dropped from the queue on the server's ret "1" without content.
    @Test
    public void gameReportsReachServerAndFailedOnesReplayFromDiskQueue() throws Exception {
        HashMap<String, Object> report = new HashMap<>();
        report.put("event", "level_up");
        report.put("rid", "r1");
        report.put("rn", "勇者7号");
        report.put("rl", "7");
        report.put("extra", Collections.singletonMap("stage", "2"));
        sdk().uploadGame(report);
        waitFor(() -> game("level_up") != null);
        Report.QDSDKLogGame game = game("level_up");
        assertEquals("r1|勇者7号|7|2", game.getRid() + "|" + game.getRn() + "|" + game.getRl() + "|" + game.getExtraMap().get("stage"));
        assertEquals("10001", game.getCommon().getAppid());
        assertEquals(BnSmallManager.getInstance().getUid(), game.getCommon().getUid());

        // A unique event name, so queue entries left over cannot match.
        String event = "offline" + System.nanoTime();
        File queue = file("jaltano/daily", app.getPackageName());
        withServerDown(() -> {
            sdk().uploadGame(new HashMap<String, Object>(Collections.singletonMap("event", event)));
            Dispatcher dispatcher = OkHttpClientManager.getInstance().getOkHttpClient().dispatcher();
            // Waits out the failing upload, then 4 s, longer than the 3 s queue write.
            waitFor(() -> dispatcher.runningCallsCount() == 0);
            idle(4);
            assertTrue(read(queue).contains("GAME_" + event));
        });
        assertNull(game(event));

        relaunch();
        // The replay needs main-looper time after the start; 302 s is what the test gives it.
        idle(302);
        waitFor(() -> game(event) != null);
        // The delete comes back through the main looper; the queue is written every 3 s.
        waitFor(() -> {
            idle(1);
            return !read(queue).contains("GAME_" + event);
        });
    }

    private long durReports() {
        return server.pushes().stream().filter(p -> p.getEvent().equals("dur")).count();
    }

    // J16: the play time of a stage is uploaded when the game goes to the background and when it ends.
    @Test
    public void playTimeUploadedOnBackgroundAndExit() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Marks the process cached, so the stop below counts as going to the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        long before = durReports();
        // Over a second, so the uploaded play time is at least 1.
        Thread.sleep(1100);
        controller.pause().stop();
        waitFor(() -> durReports() == before + 1);
        Report.QDSDKLogPush dur = server.pushes().stream().filter(p -> p.getEvent().equals("dur"))
                .reduce((a, b) -> b).get();
        assertTrue(dur.toString(), Integer.parseInt(dur.getExtraMap().get("dur")) >= 1);
        assertTrue(dur.getExtraMap().containsKey("lifeid"));

        // Back to the foreground; the destroy below sends the second report.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().start().resume();
        Thread.sleep(1100);
        controller.pause().stop().destroy();
        waitFor(() -> durReports() == before + 2);
    }

    // J16: a play time whose upload failed is saved, sent by the next start, and by no later one.
    @Test
    public void failedPlayTimeIsSentOnceByTheNextStart() throws Exception {
        // The failed play time is saved under the md5 of the uid.
        File saved = new File(activity.getExternalFilesDir("dur"), HashUtils.md5(BnSmallManager.getInstance().getUid()));
        withServerDown(() -> {
            Thread.sleep(1100);
            controller.pause().stop().destroy();
            waitFor(saved::exists);
        });
        JSONObject record = new JSONObject(read(saved));
        // lifeid with st identifies this record among all dur pushes.
        String key = record.getString("lifeid") + " " + record.getString("st");
        Callable<Long> sent = () -> server.pushes().stream().filter(p -> p.getEvent().equals("dur")
                && key.equals(p.getExtraMap().get("lifeid") + " " + p.getExtraMap().get("st"))).count();
        freshProcess();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The next start sends it once and deletes the saved file.
        waitFor(() -> sent.call() == 1 && !saved.exists());
        relaunch();
        Dispatcher dispatcher = OkHttpClientManager.getInstance().getOkHttpClient().dispatcher();
        // Waits for uploads of the later start before counting, so a second send would show.
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        assertEquals(1, (long) sent.call());
    }

    // J16: offline_time in the next start = server time then - leave time saved (on the server's
    // clock, one minute per tick) by the last run; the device clock here lags the server by 600 s.
    @Test
    public void offlineTimeOfNextStartUsesServerClockAndSavedLeaveTime() throws Exception {
        // 120 s of main-looper time, taken off the leave time as in the note above.
        idle(120);
        try {
            server.clockOffset(600);
            // The log line is the init result prefix followed by its JSON data.
            JSONObject data = new JSONObject(relaunch().substring("init result 1 ".length()));
            long offline = Long.parseLong(data.getString("offline_time"));
            // 600 - 120, plus the few real seconds the test ran
            assertTrue("offline " + offline, offline >= 480 && offline < 500);
        } finally {
            // Reset in finally so later tests get the server's true time.
            server.clockOffset(0);
        }
    }

    // A synchronous post that cannot reach the server reports the network failure.
    @Test
    public void synchronousPostReportsNetworkFailure() throws Exception {
        Result result = new Result();
        withServerDown(() -> {
            // The post fails at the connection, so onError gets -1.
            new BnHttpHelper.Builder().build().doSynPost(server.url() + INIT, new HashMap<>(), new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String content, int code, String msg) {
                    result.code = code;
                }

                @Override
                public void onError(String content, int code, String msg) {
                    result.code = code;
                }
            });
            waitFor(result::done);
        });
        assertEquals(-1, result.code);
    }

    // The sign: a request signed with another secret gets the server's error envelope, which reaches
    // the game as code 0 "[ret] msg".
    @Test
    public void wrongSignGetsServerErrorEnvelope() throws Exception {
        Bundle meta = ManifestUtils.getApplicationInfo().metaData;
        String secret = meta.getString("BN_SMALL_SECRET");
        // A request signed with this secret no longer matches what the server checks.
        meta.putString("BN_SMALL_SECRET", "not-the-secret");
        try {
            Result result = init();
            assertEquals(0, result.code);
            assertEquals("[1002] wrong sign", result.data.getString("msg"));
            // Other calls fail the same way.
            assertEquals(0, call(cb -> sdk().sdkGetServiceTime(cb)).code);
        } finally {
            meta.putString("BN_SMALL_SECRET", secret);
        }
    }

    // The uid: sign + URL-safe Base64 (no padding) of md5(device id) and a check byte
    // (sum of key_i * byte_i, mod 255); kept per package under jaltano/user/<appId>.
    @Test
    public void uidIsBuiltFromDeviceIdAndUidKeys() throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                DeviceInfoManager.getInstance().getDeviceUUID().getBytes(StandardCharsets.UTF_8));
        int[] keys = {3, 5, 7, 11, 13};
        int check = 0;
        for (int i = 0; i < keys.length; i++) {
            check += keys[i] * (md5[i] & 0xff);
        }
        // Copied into 17 bytes; the extra last byte takes the check.
        byte[] raw = Arrays.copyOf(md5, 17);
        // Mod 255 keeps the check in 0 to 254; with key sum 39 the raw sum reaches 39 * 255 = 9945
        // at most.
        raw[16] = (byte) (check % 255);
        // 17 bytes give 23 unpadded Base64 chars, so the uid is 25 chars long.
        String uid = "bn" + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        assertEquals(uid, new JSONObject(initLog().substring("init result 1 ".length())).getString("uid"));

        File cache = new File(BnFileUtils.getSDCardPath("jaltano/user"), "10001");
        JSONObject entry = new JSONArray(read(cache)).getJSONObject(0);
        // The key name is spelled as the file has it.
        assertEquals(app.getPackageName() + " " + uid, entry.getString("packgeName") + " " + entry.getString("uid"));
        assertTrue(cache.delete());
        // With the cache deleted, the uid is built again from the device id and comes out the
        // same.
        assertEquals(uid, BnSmallManager.getInstance().setUid());
    }
}
