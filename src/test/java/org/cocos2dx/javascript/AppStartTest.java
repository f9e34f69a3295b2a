package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsAndInitReportsServerData() throws Exception {
        assertTrue(app instanceof SmallApplication);
        // App startup must have set the static HdModule instance.
        assertNotNull(HdModule.instance);
        assertSame(activity, AppActivity.getInstance());
        String log = initLog();
        // The log is "init result 1 " followed by JSON. The 14-character prefix is cut off before
        // parsing.
        assertTrue(log, log.startsWith("init result 1 "));
        JSONObject data = new JSONObject(log.substring("init result 1 ".length()));
        assertEquals("10001", data.getString("app_id"));
        // The uid reported to the game must match the one BnSmallManager holds.
        assertEquals(BnSmallManager.getInstance().getUid(), data.getString("uid"));
        assertEquals("ok", data.getString("msg"));
        assertTrue(data.has("offline_time") && data.has("is_pad"));
    }
}
