package cn.ralmenex.config;

/**
 * Process-wide settings, mostly filled in by CustomerApplication.onCreate; until then fields hold
 * null, zero or false.
 */
public class AppConfig {
    // app server
    public static String APP_SERVER;
    public static String APP_SERVER_IMAGE;

    // app database
    public static String APP_DATABASE_NAME;
    public static int APP_DATABASE_VERSION;
    public static String APP_PROVIDER_AUTHORITIES;

    // app debuggable
    public static boolean sDebuggable;

    // user device token
    public static String sDeviceToken;

    // user device info
    public static String sDeviceInfo;

    // user rom version
    public static String sRomVersion;
}
