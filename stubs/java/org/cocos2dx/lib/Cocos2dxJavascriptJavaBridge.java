// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge: there is no script engine here,
// so a script handed to the game is logged and kept, to show what reached the game.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJs";
    /** How many of the latest scripts are kept. */
    private static final int KEEP = 100;

    /** The latest scripts evaluated, oldest first. */
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String value) {
        Log.i(TAG, "evalString: " + value);
        synchronized (SCRIPTS) {
            SCRIPTS.add(value);
            if (SCRIPTS.size() > KEEP) {
                SCRIPTS.remove(0);
            }
        }
    }
}
