package app.message.media;

import o0OOoOo.OooO00o_2;
import o0OOoOo.OooO0O0_2;

/**
 * Ordinals match values except UNKOWN (ordinal 0, value -1), so use getValue() rather than
 * ordinal().
 */
public enum MediaType2{
    UNKOWN(-1),VIDEO(1),IMAGE(2),FILE(3),MUSIC(4),LINK(5);
    private static final OooO00o_2<MediaType2>typeLookup =OooO0O0_2.OooO00o(values());
    private final int value;
    MediaType2(int value){
        this.value=value;
    }
    public final int getValue(){
        return value;
    }
};
