package com.jaltano.bnsmallsdk.ad;

import static com.jaltano.bnsmallsdk.ad.AdJobsTest.params;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.ad.bnad.BN_AdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J7 (float ad show and click) and J8 (the ad-only facade BN_AdSDK). */
public class AdFloatFacadeTest extends AppTestBase {

    private BnSmallSdk sdk;

    @Before
    public void sdk() {
        // The SDK is a singleton, so state carries over between tests.
        sdk = BnSmallSdk.getInstance();
    }

    @Test
    public void floatClickReportsThenDownloadsAndInstallsOrOpensThePage() throws Exception {
        // Showing a float ad that was not loaded first is refused.
        Result unloaded = call(cb -> sdk.showAd("5001", params(), cb));
        // Code 0 means refused, and the reason is in msg.
        assertEquals(0, unloaded.code);
        assertEquals("悬浮广告在加载前需要先加载", unloaded.data.getString("msg"));

        String loadingId = call(cb -> sdk.loadingAd("5001", params(), cb)).data.getString("loading_id");
        // Counted before showing, so the check below proves that showing reuses the loaded ad and
        // fetches no new one.
        int obtains = server.count("/light-game-api/ads/obtain");
        Result click = call(cb -> sdk.showAd("5001", params("loading_id", loadingId), cb));
        assertEquals(3, click.code);
        assertEquals("5", click.data.getString("ad_type"));
        assertEquals(obtains, server.count("/light-game-api/ads/obtain"));
        // The click report carries os, appid, adpos, adunion 3 and the ad id.
        waitFor(() -> server.clicks().stream().anyMatch(q -> q.endsWith("os=2&appid=10001&adpos=5001&adunion=3&adid=bn_float_001")));

        // jump_type 1: the app downloads with a notification, then the installer opens on it.
        ShadowActivity game = shadowOf(activity);
        // An array so the lambda can keep the intent it catches.
        final ShadowActivity.IntentForResult[] install = {null};
        // Download and install run in the background, so this polls until the installer is
        // started.
        waitFor(() -> (install[0] = game.getNextStartedActivityForResult()) != null);
        Intent intent = install[0].intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer gets a content uri from the app's FileProvider.
        assertEquals(activity.getPackageName() + ".fileProvider", intent.getData().getAuthority());
        // The file name is the md5 of the download url.
        File apk = new File(Environment.getExternalStorageDirectory(),
                "samplevendor/Ad/test/download/" + HashUtils.md5("https://api.example/files/ad.apk"));
        // The whole 1200 KB file was written.
        assertEquals(1200 * 1024, apk.length());
        NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notices.getNotificationChannel("BN_AD_VIDEO_APP"));

        // jump_type 2: a full-screen web page over the game.
        String webId = call(cb -> sdk.loadingAd("5002", params(), cb)).data.getString("loading_id");
        assertEquals(3, call(cb -> sdk.showAd("5002", params("loading_id", webId), cb)).code);
        // The dialog is added as a pending fragment transaction. It can only be found after
        // executing it.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog"));
    }

    @Test
    public void floatDownloadFailsOnAnErrorStatusAndWritesAWholeAnswerFromTheStart() throws Exception {
        ShadowActivity game = shadowOf(activity);
        File dir = new File(Environment.getExternalStorageDirectory(), "samplevendor/Ad/test/download");
        // The app's link answers 404: the download fails and nothing is installed.
        String removed = call(cb -> sdk.loadingAd("5003", params(), cb)).data.getString("loading_id");
        assertEquals(3, call(cb -> sdk.showAd("5003", params("loading_id", removed), cb)).code);
        // The failure is visible only in the BN_SMALL log.
        waitFor(() -> ShadowLog.getLogsForTag("BN_SMALL").stream().anyMatch(l -> l.msg.contains("download apk fail 404")));
        assertNull(game.getNextStartedActivityForResult());
        // No file is left behind for the failed url.
        assertFalse(new File(dir, HashUtils.md5("https://api.example/files/removed-app")).exists());

        // An earlier download stopped after 1000 bytes; this server ignores the range and sends
        // the whole file, which must not land after the kept bytes.
        File apk = new File(dir, HashUtils.md5("https://api.example/files/whole/ad.apk"));
        // Seeds a partial file of 1000 bytes, as a stopped download would leave.
        dir.mkdirs();
        Files.write(apk.toPath(), new byte[1000]);
        String whole = call(cb -> sdk.loadingAd("5004", params(), cb)).data.getString("loading_id");
        assertEquals(3, call(cb -> sdk.showAd("5004", params("loading_id", whole), cb)).code);
        waitFor(() -> game.getNextStartedActivityForResult() != null);
        // Exactly 1228800 bytes. Appending to the kept bytes would give 1229800.
        assertEquals(1200 * 1024, apk.length());
    }

    @Test
    public void adOnlyFacadeInitsLoadsShowsAndExits() throws Exception {
        BN_AdSDK ad = BN_AdSDK.getInstance();
        ad.onCreate(activity);
        AdJobsTest.Codes init = new AdJobsTest.Codes();
        ad.init(activity, new HashMap<>(), init);
        Result early = call(cb -> ad.loadingAd("1001", params(), cb));
        // Until init completes, calls answer with bn_tips_no_init.
        assertEquals(activity.getString(R.string.bn_tips_no_init), early.data.getString("msg"));
        waitFor(() -> !init.list().isEmpty());
        // Init answers code 1 with the app_id and the uid.
        assertEquals(1, (int) init.list().get(0));
        assertEquals("10001", init.data.get(0).getString("app_id"));
        assertEquals(BnSmallManager.getInstance().getUid(), init.data.get(0).getString("uid"));

        // Back from the background, play time starts again once, not again on each later resume.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Cached at onStop makes the app count as in the background. It is set back to foreground
        // before the resume.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ad.onStop(activity);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ad.onResume(activity);
        // Logs are counted after the first resume, so the second resume must add no
        // StatisticsDurHelper line.
        int starts = ShadowLog.getLogsForTag("BN_SMALL").size();
        ad.onResume(activity);
        assertFalse(ShadowLog.getLogsForTag("BN_SMALL").subList(starts, ShadowLog.getLogsForTag("BN_SMALL").size())
                .stream().anyMatch(l -> l.msg.startsWith("[StatisticsDurHelper]")));

        assertEquals(5, call(cb -> ad.loadingAd("1001", params(), cb)).code);
        AdJobsTest.Codes video = new AdJobsTest.Codes();
        ad.showAd("1002", params(), video);
        waitFor(() -> video.has(2));
        assertEquals("[1, 4, 2]", video.list().toString());

        // A float ad loaded through the facade is shown from its loading_id.
        String loadingId = call(cb -> ad.loadingAd("5002", params(), cb)).data.getString("loading_id");
        assertEquals(3, call(cb -> ad.showAd("5002", params("loading_id", loadingId), cb)).code);

        AdJobsTest.Codes exit = new AdJobsTest.Codes();
        ad.exit(activity, exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog without any callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exit.list().isEmpty());
        ad.exit(activity, exit);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> exit.has(1));
        assertEquals("[1]", exit.list().toString());
    }

    @Test
    public void adOnlyFacadeInitFailureKeepsItsReason() throws Exception {
        // This edits the shared meta-data bundle. The finally block restores the real value so
        // other tests are unaffected.
        Bundle meta = ManifestUtils.getApplicationInfo().metaData;
        String secret = meta.getString("BN_SMALL_SECRET");
        meta.putString("BN_SMALL_SECRET", "not-the-secret");
        try {
            Result init = call(cb -> BN_AdSDK.getInstance().init(activity, new HashMap<>(), cb));
            assertEquals(0, init.code);
            // The server's code and reason are kept together in msg.
            assertEquals("[1002] wrong sign", init.data.getString("msg"));
        } finally {
            meta.putString("BN_SMALL_SECRET", secret);
        }
    }
}
