package com.jaltano.bnsmallsdk.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.download.DownloadResult;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2: the update prompt that init shows when the server's update.state is "1", and the APK update. */
public class UpdateJobTest extends AppTestBase {

    /**
     * The partial file's name is the MD5 of this URL. The resume test only works if this matches
     * the URL the server hands the prompt.
     */
    static final String APK = "https://api.example/files/update.apk";

    @After
    public void restoreApp() {
        // setApp changes the shared manifest metadata, so every test in this class must put back
        // the default app id.
        setApp("10001");
    }

    static void setApp(String appId) {
        Bundle meta = ManifestUtils.getApplicationInfo().metaData;
        meta.putString("BN_SMALL_APP_ID", appId);
        // The secret follows the app id, for example "demo-secret-10002" for app 10002.
        meta.putString("BN_SMALL_SECRET", "demo-secret-" + appId);
    }

    /** Inits again as the game does, as another app of the data file, and returns the update prompt. */
    static UpdateDialogFragment initAs(Activity activity, String appId, Result result) throws Exception {
        setApp(appId);
        BnSmallSdk.getInstance().init(activity, new HashMap<>(), (code, data) -> {
            // Only the first callback is kept, so a later report cannot overwrite the result being
            // checked.
            if (!result.done()) {
                result.data = data;
                result.code = code;
            }
        });
        // init shows the prompt asynchronously, so this polls until a fragment tagged "update"
        // exists.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("update") != null);
        return (UpdateDialogFragment) activity.getFragmentManager().findFragmentByTag("update");
    }

    static WebView notes(UpdateDialogFragment dialog) {
        // The notes web view is added at run time as the first child of yh_fl_web.
        return (WebView) ((ViewGroup) dialog.getDialog().findViewById(R.id.yh_fl_web)).getChildAt(0);
    }

    private Button button(UpdateDialogFragment dialog, int id) {
        return (Button) dialog.getDialog().findViewById(id);
    }

    @Test
    public void optionalUpdateShowsNotesAndNextTimeLetsInitReport() throws Exception {
        Result result = new Result();
        UpdateDialogFragment dialog = initAs(activity, "10002", result);
        WebView web = notes(dialog);
        assertEquals("<p>Version 1.1 is ready.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        Button close = button(dialog, R.id.yh_btn_close);
        assertEquals(activity.getString(R.string.bn_next_time), close.getText().toString());
        // The back key does not close the prompt, and init waits for it.
        assertTrue(dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The main looper is run so that any dismiss posted by the back key would have taken
        // effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(result.done());

        close.performClick();
        waitFor(result::done);
        assertEquals(1, result.code);
        assertEquals("10002", result.data.getString("app_id"));
        assertFalse(dialog.isAdded());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /** Makes System.exit throw, runs the main looper past the prompt's 300 ms delay, and checks it exited. */
    static void assertExits() {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so the old manager can still be put back. Only
        // checkExit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Exactly the prompt's 300 ms delay. If the exit is posted with a longer delay, this
            // reaches fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Put back in finally, so a failed assertion never leaves System.exit blocked for
            // later tests.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void forcedUpdateButtonAndPageCloseExitWithoutInitResult() throws Exception {
        Result result = new Result();
        UpdateDialogFragment dialog = initAs(activity, "10003", result);
        WebView web = notes(dialog);
        assertEquals("<p>Version 2.0 is required.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        Button close = button(dialog, R.id.yh_btn_close);
        assertEquals(activity.getString(R.string.bn_exit_game), close.getText().toString());
        close.performClick();
        assertExits();
        // The notes page's f23ed13e://pclose too (J19).
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose"));
        assertExits();
        // A forced update exits before init reports, so the game never gets a result.
        assertFalse(result.done());
    }

    @Test
    public void apkLinkDownloadsWithProgressPausesResumesAndInstalls() throws Exception {
        File dir = activity.getExternalFilesDir("update");
        byte[] apk;
        try (InputStream in = new URL(server.url() + "/files/update.apk").openStream()) {
            apk = in.readAllBytes();
        }
        // A partial download from before (resumed with Range) and an old package (deleted).
        File file = new File(dir, HashUtils.md5(APK));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Everything but the last 50 KB is written, so only the tail should be fetched with a
            // Range request.
            out.write(apk, 0, apk.length - 50 * 1024);
        }
        File old = new File(dir, "old");
        assertTrue(old.createNewFile());

        UpdateDialogFragment dialog = initAs(activity, "10002", new Result());
        button(dialog, R.id.yh_btn_update).performClick();
        // The click commits the download dialog asynchronously. Without this, findFragmentByTag
        // returns null.
        activity.getFragmentManager().executePendingTransactions();
        UpdateDlDialogFragment dl = (UpdateDlDialogFragment) activity.getFragmentManager().findFragmentByTag("update_loading_dialog");
        assertFalse(old.exists());
        Button stop = (Button) dl.getDialog().findViewById(R.id.yh_btn_stop);
        stop.performClick();
        assertEquals(activity.getString(R.string.bn_start), stop.getText().toString());
        // Real time passes while paused, so the download thread sees the pause before it is
        // resumed.
        Thread.sleep(500);
        stop.performClick();
        assertEquals(activity.getString(R.string.bn_stop), stop.getText().toString());
        TextView progress = (TextView) dl.getDialog().findViewById(R.id.yh_tv_progress);
        ProgressBar bar = (ProgressBar) dl.getDialog().findViewById(R.id.yh_pb_content);

        // The download runs off the main thread, so this waits for the install intent to be
        // started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.jaltano.bnsmallsdk.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        // 1.2 MB: whole MB, counted with the part downloaded before.
        assertEquals("1/1MB", progress.getText().toString());
        assertEquals(1, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertFalse(dl.isAdded());
    }

    @Test
    public void downloadOfAMissingPackageFails() throws Exception {
        String[] result = new String[1];
        UpdateDlDialogFragment dl = UpdateDlDialogFragment.newInstance();
        // The server has no file at this path, so the download must report dlFail.
        dl.setData("https://api.example/old/update.apk");
        dl.setDownloadResult(new DownloadResult() {
            @Override
            public void dlSuccess(String path) {
                result[0] = "success";
            }

            @Override
            public void dlFail(String msg) {
                result[0] = "fail";
            }
        });
        dl.show(activity.getFragmentManager(), "update_loading_dialog");
        waitFor(() -> result[0] != null);
        assertEquals("fail", result[0]);
    }

    @Test
    public void downloadEndingInBackgroundClosesItsDialog() throws Exception {
        // The download ends while the game is in the background: the install starts and the dialog closes.
        UpdateDialogFragment dialog = initAs(activity, "10002", new Result());
        button(dialog, R.id.yh_btn_update).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The activity goes to the background before the download ends, so completion happens
        // while it is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        controller.start().resume();
        activity.getFragmentManager().executePendingTransactions();
        // After resuming, the loading dialog must be gone even though it finished in the
        // background.
        assertNull(activity.getFragmentManager().findFragmentByTag("update_loading_dialog"));
    }

    @Test
    public void otherLinkOpensBrowserAndNoNetworkShowsToast() throws Exception {
        UpdateDialogFragment dialog = initAs(activity, "10004", new Result());
        // No notes from the server: the prompt says an update is needed.
        assertTrue(shadowOf(notes(dialog)).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.bn_need_update)));
        Button update = button(dialog, R.id.yh_btn_update);
        update.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api.example/files/update.html", browser.getDataString());

        // A null active network counts as no network, so the same button shows a toast instead of
        // opening the browser.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.performClick();
        assertEquals(activity.getString(R.string.bn_no_network_now), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
