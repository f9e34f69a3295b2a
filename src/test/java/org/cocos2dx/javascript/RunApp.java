package org.cocos2dx.javascript;

import org.junit.Test;

/**
 * Starts the program by hand (README): the server stand-in, then Android launching SmallApplication
 * and AppActivity, which asks for the permissions and inits the SDK. Not part of the test run.
 */
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + server.url());
        System.out.println(initLog());
        // Tears the activity down in lifecycle order so its pause, stop and destroy work runs
        // before exit.
        controller.pause().stop().destroy();
    }
}
