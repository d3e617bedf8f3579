package com.cocos.game;

import android.util.Log;

/**
 * Stand-in for the crash-report agent, whose SDK and server can't be had here: a posted report
 * goes to the log as an error.
 */
public class BuglyAgent {
    public static void postException(String message) {
        Log.e("BuglyAgent", message);
    }
}
