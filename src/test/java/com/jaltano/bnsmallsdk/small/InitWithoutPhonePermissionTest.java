package com.jaltano.bnsmallsdk.small;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1 with READ_PHONE_STATE refused on a fresh install: no device id, so no uid and no init request. */
public class InitWithoutPhonePermissionTest extends AppTestBase {

    /**
     * Returning false keeps the runtime permissions ungranted, so AppActivity stays waiting and
     * does not init at startup.
     */
    @Override
    protected boolean grantPermissions() {
        return false;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** A new process whose TelephonyManager refuses the device id, as Android does without the permission. */
    @Before
    @Override
    public void startApp() throws Exception {
        // The process reset has to run before the TelephonyManager is set up and before the app
        // starts. That way the new process sees the refused device id from its first read.
        CoreJobsTest.freshProcess();
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        super.startApp();
    }

    /** The refused permission stays pending in PermissionManager: later tests start as a new process. */
    @After
    public void restorePermission() throws Exception {
        // The shadow TelephonyManager outlives this test, so the permission is given back before
        // the next process is made.
        shadowOf(telephony()).setReadPhoneStatePermission(true);
        CoreJobsTest.freshProcess();
    }

    @Test
    public void initWithoutPhonePermissionFails() throws Exception {
        assertNull("AppActivity waits for the permissions", initLog());
        // Baseline taken before the call, so any new initial request the init makes would show as
        // a difference.
        int requests = server.count("/light-game-api/initial");
        Result result = call(cb -> BnSmallSdk.getInstance().init(activity, new HashMap<String, Object>(), cb));
        assertEquals(0, result.code);
        // MainModel refuses with bn_tips_cannot_get_uid; with no cached init data (none can be found
        // without a uid) the controller reports bn_tips_init_fail_data_error to the game.
        assertEquals(app.getString(UIManager.getString(app, BnR.string.bn_tips_init_fail_data_error)),
                result.data.getString("msg"));
        assertEquals("", BnSmallManager.getInstance().getUid());
        // No uid means no request was sent, so the count must be unchanged.
        assertEquals(requests, server.count("/light-game-api/initial"));
    }
}
