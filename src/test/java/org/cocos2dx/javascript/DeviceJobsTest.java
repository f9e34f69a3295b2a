package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.jaltano.basecompose.music.SoundPlayer;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.bnad.BN_AdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.qq.gdt.action.GDTAction;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceJobsTest extends AppTestBase {

    /**
     * The server is shared across tests, so this count includes earlier tests' pushes. Compare it
     * only against a count taken within the same test.
     */
    private long durReports() {
        return server.pushes().stream().filter(p -> p.getEvent().equals("dur")).count();
    }

    /** Opens the exit dialog through the given facade and presses the button; returns the result. */
    private Result exitWith(BiConsumer<Context, ICallBack> exit, int button) {
        final Result result = new Result();
        // Unlike call(), this keeps the last result and does not wait. A button that gives no
        // result leaves it not done.
        exit.accept(activity, (code, data) -> { result.data = data; result.code = code; });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Lets the work posted by the click run before the dialog and result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void exitAsksThenEndsTrackingAndReportsOne() throws Exception {
        BnSmallSdk sdk = BnSmallSdk.getInstance();
        Thread.sleep(1100); // a played second, so the duration is reported
        long durs = durReports();
        assertFalse(exitWith(sdk::exit, DialogInterface.BUTTON_NEGATIVE).done());

        // A 5 s vibration is left running so the exit can be shown to stop it.
        sdk.shake(5000, "2");
        // The value before exit; if leave tracking kept running, a later tick would overwrite it.
        String leaveTime = SharePreUtils.getString("leave_time");
        Result exit = exitWith(sdk::exit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, exit.code);
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        waitFor(() -> durReports() == durs + 1);
        // 61 s of looper time lets any timer of up to 60 s fire at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("leave tracking stopped", leaveTime, SharePreUtils.getString("leave_time"));
    }

    @Test
    public void adFacadeExitAsksAndEndsDuration() throws Exception {
        BN_AdSDK ad = BN_AdSDK.getInstance();
        ad.onCreate(activity);
        Thread.sleep(1100);
        long durs = durReports();
        // Taken as a baseline because earlier pauses in this test or the setup also count.
        int pauses = TeaAgent.pauseCount;
        assertFalse(exitWith(ad::exit, DialogInterface.BUTTON_NEGATIVE).done());
        assertEquals(1, exitWith(ad::exit, DialogInterface.BUTTON_POSITIVE).code);
        assertEquals(pauses + 1, TeaAgent.pauseCount);
        waitFor(() -> durReports() == durs + 1);
    }

    @Test
    public void shakeAndVibrateShortRunTheVibrator() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        BnSmallSdk.getInstance().shake(300, "3");
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        // A negative duration falls back to 60 ms.
        BnSmallSdk.getInstance().shake(-1, "9");
        assertEquals(60, vibrator.getMilliseconds());
        HdModule.vibrateShort(200);
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());
    }

    @Test
    public void jsBridgeCopiesTextAndGivesDeviceIdAndVersion() {
        HdModule.uiPasteBoard("invite code 42");
        // The copy runs on the main looper, so the clipboard is read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String id = HdModule.getDevicesInfo();
        // UUID.fromString throws on anything that is not a UUID. Comparing the round trip also
        // requires the canonical lowercase form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals("1.0.0", HdModule.getGameVersion());
    }

    @Test
    public void thirdPartyStatisticsStartWithTheSdk() throws Exception {
        String uid = BnSmallManager.getInstance().getUid();
        // Bugly: set up on create, user id from the SDK
        assertEquals("demo00bugly", CrashReport.getAppID());
        assertEquals("demo", CrashReport.getAppChannel());
        assertEquals(uid, CrashReport.getUserId());

        // GDT: config from the assets, START_APP on every resume; next day with length_of_stay
        assertEquals("1100000001", GDTAction.userActionSetId);
        assertEquals("0123456789abcdef0123456789abcdef", GDTAction.appSecretKey);
        // ACTIONS keeps every action since the start, so new entries are read from this index on.
        int actions = GDTAction.ACTIONS.size();
        controller.pause().resume();
        assertEquals("START_APP", GDTAction.ACTIONS.get(actions));
        // 24 * 3600 = 86400 s, one day before now. Rewriting firstTime makes the next resume a
        // next-day start with a stay of 1.
        String yesterday = String.valueOf(TimeUtil.unixTime() - 24 * 3600);
        BnFileUtils.saveJsonToFile(BnFileUtils.getSDCardPath("jaltano") + "/sdk", "firstTime",
                new JSONObject().put("time", yesterday).toString());
        controller.pause().resume();
        assertEquals("START_APP {\"length_of_stay\":1}", GDTAction.ACTIONS.get(actions + 1));

        // AppLog: set up at init, activation 3 s later registers once and sets the user id
        assertEquals("small_game_demo", TeaAgent.config.getAppName());
        assertEquals("demo", TeaAgent.config.getChannel());
        assertEquals(100001, TeaAgent.config.getAid());
        // Cleared so that the check after the 3 s shows the activation set it, not something
        // earlier.
        TeaAgent.userUniqueId = null;
        int events = EventUtils.EVENTS.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(uid, TeaAgent.userUniqueId);
        assertEquals("register method=normal success=true", EventUtils.EVENTS.get(events));
        // A second init followed by another 3 s must not register again; the event count stays at
        // one more than before.
        assertEquals(1, call(cb -> BnSmallSdk.getInstance().init(activity, new HashMap<String, Object>(), cb)).code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("signed up once", events + 1, EventUtils.EVENTS.size());
    }

    @Test
    public void soundPlayerLoadsAndPlaysTheSample() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance();
        player.init(4);
        player.addSound(activity, "coin", "sound/coin.mp3");
        // An unknown name plays nothing, so exactly one playback is expected below.
        player.play("unknown");
        player.play("coin");
        Field pool = SoundPlayer.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertEquals(1, shadowOf((SoundPool) pool.get(player))
                .getResourcePlaybacks(com.jaltano.basecompose.R.raw.test).size());
    }
}
