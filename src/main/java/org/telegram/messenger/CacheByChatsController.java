/*
 * How long cached media is kept: the keep-media periods and their length in seconds.
 */
package org.telegram.messenger;

public class CacheByChatsController {

    public static final int KEEP_MEDIA_ONE_DAY = 0;
    public static final int KEEP_MEDIA_ONE_WEEK = 1;
    public static final int KEEP_MEDIA_ONE_MONTH = 2;
    public static final int KEEP_MEDIA_FOREVER = 3;

    /** The period's length in seconds; forever is Integer.MAX_VALUE. */
    public static int getDaysInSeconds(int keepMedia) {
        switch (keepMedia) {
            case KEEP_MEDIA_ONE_DAY:
                return 60 * 60 * 24;
            case KEEP_MEDIA_ONE_WEEK:
                return 60 * 60 * 24 * 7;
            case KEEP_MEDIA_ONE_MONTH:
                return 60 * 60 * 24 * 30;
            default:
                return Integer.MAX_VALUE;
        }
    }
}
