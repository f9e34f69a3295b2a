package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.SdkServer;

/**
 * Starts the app as Android does (SmallApplication, then AppActivity from the manifest) against the
 * server stand-in, with the permissions granted as a user would, and waits for AppActivity's init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One server per test JVM: OkHttpClientManager reads bnsdk.server once. */
    protected static SdkServer server;

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected Application app;

    /** A result the SDK handed to an ICallBack. */
    public static class Result {
        /**
         * Integer.MIN_VALUE means no result yet, so a callback that passes that very code would
         * read as not done. The fields are volatile because OkHttp may deliver the result on
         * another thread than the one polling done().
         */
        public volatile int code = Integer.MIN_VALUE;
        public volatile JSONObject data;

        public boolean done() {
            return code != Integer.MIN_VALUE;
        }
    }

    @Before
    public void startApp() throws Exception {
        // Runs before the activity is built, so AppActivity's init builds the singletons again
        // against this test's storage folders.
        freshProcess();
        // Started once and never stopped, so every later test in the JVM shares this server and
        // everything it has recorded.
        if (server == null) {
            server = SdkServer.start(0);
            // Must be set before the SDK first reads it, which happens during the activity setup
            // below.
            System.setProperty("bnsdk.server", server.url());
        }
        app = RuntimeEnvironment.getApplication();
        // Robolectric's default is false; devices answer true since API 14 (isHaveNetwork reads it).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // Granted before setup so that AppActivity's startup finds them and goes straight on to
        // init.
        if (grantPermissions()) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() drives create, start, postCreate, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // With the permissions refused, init waits for a grant, so waiting for its log here would
        // only time out.
        if (grantPermissions()) {
            waitFor(() -> initLog() != null);
        }
    }

    /**
     * Drops the SDK's core singletons and FileProvider's cached roots, as a process end does:
     * Robolectric keeps static state across tests, and gives each test new storage folders.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{BnSmallSdk.class, BnSmallManager.class, DeviceInfoManager.class,
                BnPerCacheManager.class, BnQueueFileManager.class, StatisticsSdk.class}) {
            // Only static fields typed as the class itself are cleared. Other static state stays
            // as the previous test left it.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // FileProvider caches the path roots it resolved per authority. Once cached, they would
        // keep pointing at the previous test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Tests that refuse a permission override this. */
    protected boolean grantPermissions() {
        return true;
    }

    /** AppActivity's log line of the init result, or null before it came. */
    protected String initLog() {
        // Returns the first matching line, so a second init in the same test does not change the
        // result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            if (item.msg.startsWith("init result ")) {
                return item.msg;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (OkHttp answers on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition that already holds returns at once, without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // OkHttp callbacks that post to the main thread run only when the looper is idled
            // here. The sleep gives the background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Calls the SDK with a callback and waits for its first result. */
    public static Result call(Consumer<ICallBack> sdkCall) throws Exception {
        final Result result = new Result();
        sdkCall.accept(new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                // Only the first result is kept; later calls on the same callback are ignored.
                if (!result.done()) {
                    // data is written before code. A reader that sees code set through done()
                    // therefore also sees data.
                    result.data = data;
                    result.code = code;
                }
            }
        });
        waitFor(result::done);
        return result;
    }
}
