package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service's client API, with only the calls the app makes. Nothing
 * can push to this machine, so the service never starts and no registration id is issued.
 */
public class JPushInterface {

    /** The broadcast the push service sends when the user opens one of its notifications. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /**
     * Ignores its flag here, unlike JPush, where it turns the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    /** Nothing to register with: the app goes on without push. */
    public static void init(Context context) {
    }

    /** The id the push service issued to this device: none here. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
