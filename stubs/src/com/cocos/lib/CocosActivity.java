package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's activity, which hosts the engine's view and runs the game
 * script. No engine runs here: it is a plain Activity, and the script side is reached through
 * JsbBridge.
 */
public class CocosActivity extends Activity {
}
