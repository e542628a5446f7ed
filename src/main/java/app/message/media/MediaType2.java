/*
 * Enumerates media kinds, each holding a fixed integer code read through getValue: UNKOWN is -1,
 * VIDEO through LINK are 1 to 5.
 */
package app.message.media;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MediaType2{
    UNKOWN(-1),VIDEO(1),IMAGE(2),FILE(3),MUSIC(4),LINK(5);
    private static final EnumEntries<MediaType2>typeLookup =EnumEntriesKt.enumEntries(values());
    private final int value;
    MediaType2(int value){
        this.value=value;
    }
    public final int getValue(){
        return value;
    }
};
