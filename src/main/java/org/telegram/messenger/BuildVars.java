package org.telegram.messenger;

/**
 * Build-time switches and the client's application identity.
 */
public class BuildVars {

    public static boolean DEBUG_VERSION = false;
    public static boolean DEBUG_PRIVATE_VERSION = false;
    public static boolean LOGS_ENABLED = true;
    public static boolean NO_SCOPED_STORAGE = false;
    public static int BUILD_VERSION = 1;
    public static String BUILD_VERSION_STRING = "1.0";
    public static int APP_ID = 4;
    public static String APP_HASH = "";
}
