package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's bridge between the native side and the game script. No script
 * engine runs here: the script side is whoever sets setScriptCallback (the start in stubs/start,
 * or a test), and it sends its messages with sendToNative, as the game script does.
 */
public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback nativeSide;
    private static ICallback scriptSide;

    /** Sets the native side's handler of the script's messages. */
    public static void setCallback(ICallback callback) {
        nativeSide = callback;
    }

    /** Delivers a message to the script side; with no script side it is dropped. */
    public static void sendToScript(String arg0, String arg1) {
        if (scriptSide != null) {
            scriptSide.onScript(arg0, arg1);
        }
    }

    /** Sets the script side, which receives each message sent to the script. */
    public static void setScriptCallback(ICallback callback) {
        scriptSide = callback;
    }

    /** Sends a message from the script side to the native side's handler, if one is set. */
    public static void sendToNative(String arg0, String arg1) {
        if (nativeSide != null) {
            nativeSide.onScript(arg0, arg1);
        }
    }
}
