// Stand-in for the cocos2d-x engine's Cocos2dxActivity: the game's Activity. There is no GL thread
// here, so work meant for it runs on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    /**
     * Queues the runnable for the engine's thread; without one it is posted to the main looper,
     * so it runs later, like on the real GL thread, never inside this call.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
