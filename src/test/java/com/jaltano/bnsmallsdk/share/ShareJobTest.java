package com.jaltano.bnsmallsdk.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.GridView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.jaltano.bnsmallsdk.statistics.Report;

/** J9: BnSmallSdk.share shows the share dialog; a pick fetches the share info and shares to QQ or WeChat. */
public class ShareJobTest extends AppTestBase {

    /** Calls share and returns the grid of the dialog it shows; the result lands in {@code result}. */
    private GridView openDialog(String extra, Result result) {
        // Only the first report is kept, so a later one cannot overwrite it.
        BnSmallSdk.getInstance().share(extra, (code, data) -> {
            if (!result.done()) {
                result.data = data;
                result.code = code;
            }
        });
        // Runs the main looper so the dialog fragment is committed before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        return dialog.getView().findViewById(UIManager.getID(activity, BnR.id.bn_gv));
    }

    /** Picks a row and waits until the QQ app was started for a result. */
    private ShadowActivity.IntentForResult pick(GridView grid, int position) throws Exception {
        // The row position doubles as the item id.
        grid.performItemClick(null, position, position);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the first started activity found.
        waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        // The QQ and Qzone rows both start the QQ app.
        assertEquals("com.tencent.mobileqq", started[0].intent.getPackage());
        return started[0];
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Installs a package with one signature so the SDK sees the app as present.
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String tip(String name) {
        return app.getString(UIManager.getString(app, name));
    }

    private List<String> pushEvents() {
        // Event names in the order the server received them.
        return server.pushes().stream().map(Report.QDSDKLogPush::getEvent).collect(Collectors.toList());
    }

    @Test
    public void qqShareFromTheDialogReachesTheGame() throws Exception {
        install("com.tencent.mobileqq");
        int infos = server.count("/light-game-api/share/info");
        int pushes = server.pushes().size();
        Result result = new Result();
        GridView grid = openDialog("level-3", result);
        // With both share ids set, the dialog has four rows.
        assertEquals(4, grid.getAdapter().getCount());

        // Row 2 shares to QQ with request code 10103.
        ShadowActivity.IntentForResult qq = pick(grid, 2);
        assertEquals(10103, qq.requestCode);
        assertEquals("Demo game", qq.intent.getStringExtra("title"));
        // Each pick fetches the share info exactly once.
        assertEquals(infos + 1, server.count("/light-game-api/share/info"));
        // RESULT_OK with an empty intent counts as success.
        shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());
        waitFor(result::done);
        assertEquals(1, result.code);
        assertEquals("3", result.data.getString("type"));
        assertEquals("level-3", result.data.getString("extra"));
        // Two pushes at least: the share request and its success.
        waitFor(() -> server.pushes().size() >= pushes + 2);
        Report.QDSDKLogPush succ = server.pushes().stream().filter(p -> p.getEvent().equals("sharesucc"))
                .reduce((a, b) -> b).get();
        assertEquals("1100010001", succ.getExtraMap().get("id"));
        // Type 3 marks a QQ share, in the game's result and in the push alike.
        assertEquals("3", succ.getExtraMap().get("type"));
        assertTrue(pushEvents().contains("sharereq"));
    }

    @Test
    public void withOnlyQqConfiguredTheRowsShareToQqAndQzoneAndReportEachOutcome() throws Exception {
        install("com.tencent.mobileqq");
        // Without a WeChat id only the two QQ rows remain.
        BnSmallManager.getInstance().getInitEntity().setWxshare_appid(null);

        Result cancelled = new Result();
        GridView grid = openDialog("a", cancelled);
        assertEquals(2, grid.getAdapter().getCount());
        ShadowActivity.IntentForResult qzone = pick(grid, 1);
        // Row 1 shares to Qzone with request code 10104.
        assertEquals(10104, qzone.requestCode);
        // A cancel with no result intent reports code 0 with the cancel message.
        shadowOf(activity).receiveResult(qzone.intent, Activity.RESULT_CANCELED, null);
        waitFor(cancelled::done);
        assertEquals(0, cancelled.code);
        assertEquals("分享取消", cancelled.data.getString("msg"));

        Result failed = new Result();
        ShadowActivity.IntentForResult qq = pick(openDialog("b", failed), 0);
        assertEquals(10103, qq.requestCode);
        // An OK result that carries error_code and error_msg counts as a failure; the message is
        // passed on.
        Intent error = new Intent().putExtra("error_code", -6).putExtra("error_msg", "no network");
        shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, error);
        waitFor(failed::done);
        assertEquals(0, failed.code);
        assertEquals("3", failed.data.getString("type"));
        assertTrue(failed.data.getString("msg"), failed.data.getString("msg").contains("no network"));
    }

    @Test
    public void wechatShareReportsThroughTheStopAndResumeOfTheApp() throws Exception {
        install("com.tencent.mm");
        int pushes = server.pushes().size();
        Result result = new Result();
        openDialog("w", result).performItemClick(null, 1, 1);
        // Waits until the helper has gone to WeChat; no result comes before the app returns.
        waitFor(() -> WxShareHelper.getInstance().getIsToWx());
        assertFalse(result.done());

        // Stopping and resuming the activity stands for leaving for WeChat and coming back, which
        // reports the share and clears the flag.
        controller.pause().stop();
        controller.restart().start().resume();
        waitFor(result::done);
        assertFalse(WxShareHelper.getInstance().getIsToWx());
        assertEquals(1, result.code);
        // Type 2 marks a WeChat share.
        assertEquals("2", result.data.getString("type"));
        assertEquals("w", result.data.getString("extra"));
        waitFor(() -> server.pushes().size() >= pushes + 2);
        Report.QDSDKLogPush succ = server.pushes().stream().filter(p -> p.getEvent().equals("sharesucc"))
                .reduce((a, b) -> b).get();
        assertEquals("wx0000000000010001", succ.getExtraMap().get("id"));
        assertEquals("2", succ.getExtraMap().get("type"));
    }

    @Test
    public void shareRefusesWithoutAppInitOrShareIds() throws Exception {
        // Neither QQ nor WeChat is installed.
        Result noQq = new Result();
        // With neither app installed, the four-row dialog still opens; row 3 is QQ, row 0 WeChat.
        openDialog("x", noQq).performItemClick(null, 3, 3);
        waitFor(noQq::done);
        assertEquals(0, noQq.code);
        assertEquals("3", noQq.data.getString("type"));
        assertEquals(tip(BnR.string.bn_tips_share_fail_no_qq), noQq.data.getString("msg"));
        Result noWx = new Result();
        openDialog("x", noWx).performItemClick(null, 0, 0);
        waitFor(noWx::done);
        assertEquals(0, noWx.code);
        assertEquals(tip(BnR.string.bn_tips_share_fail_no_wx), noWx.data.getString("msg"));

        // No share app id in the init data: no dialog.
        InitEntity init = BnSmallManager.getInstance().getInitEntity();
        // An empty id and a null id both count as missing.
        init.setWxshare_appid("");
        init.setQqshare_appid(null);
        Result noIds = call(cb -> BnSmallSdk.getInstance().share("x", cb));
        assertEquals(0, noIds.code);
        assertEquals(tip(BnR.string.bn_tips_share_fail_data_error), noIds.data.getString("msg"));
        // The game's extra is echoed even on refusal.
        assertEquals("x", noIds.data.getString("extra"));
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog was shown.
        assertNull(activity.getFragmentManager().findFragmentByTag("share"));

        // While an init is in flight the SDK is not initialised.
        Result inited = new Result();
        // Not awaited, so the share below runs while init is in flight.
        BnSmallSdk.getInstance().init(activity, new HashMap<>(), (code, data) -> inited.code = code);
        Result early = call(cb -> BnSmallSdk.getInstance().share("x", cb));
        assertEquals(0, early.code);
        // This refusal carries no data.
        assertNull(early.data);
        // Waits so the init does not run on into the next test.
        waitFor(inited::done);
    }
}
