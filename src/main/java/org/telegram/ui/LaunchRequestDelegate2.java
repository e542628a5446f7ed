/*
 * Keeps a snapshot of a long list of values taken when a request is issued. When run is called, it
 * passes every one of them, then the response and the error, to the static
 * LaunchActivity.onRequestResponse. All handling of the result happens there; this class only
 * carries state from construction until completion. The fields are final, so the handler sees the
 * same values that were captured, although objects held by reference may have changed in the
 * meantime.
 */
package org.telegram.ui;

import java.util.HashMap;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

// Hands a request's response to LaunchActivity together with the captured state.
public final class LaunchRequestDelegate2 implements RequestDelegate {
    public final LaunchActivity activity;
    /**
     * The field names carry no meaning of their own; only the position in onRequestResponse's
     * parameter list ties each value to its use.
     */
    public final int number1;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;
    public final String text6;
    public final String text7;
    public final String text8;
    public final String text9;
    public final String text10;
    public final String text11;
    public final String text12;
    public final boolean flag1;
    /**
     * Boxed Integer and Long fields can hold null, which the primitive int fields cannot, so null
     * stays distinct from zero; unboxing them without a null check would throw.
     */
    public final Integer optionalNumber1;
    public final Long optionalLong1;
    public final Long optionalLong2;
    public final Integer optionalNumber2;
    public final String text13;
    /**
     * The map, byte array, wallpaper, progress and user objects are held by reference, so changes
     * made to them after construction are visible when run executes.
     */
    public final HashMap map;
    public final String text14;
    public final String text15;
    public final String text16;
    public final String text17;
    public final TLRPC.TL_wallPaper wallPaper;
    public final String text18;
    public final String text19;
    public final String text20;
    public final String text21;
    public final boolean flag2;
    public final String text22;
    public final int number2;
    public final int number3;
    public final String text23;
    public final String text24;
    public final String text25;
    public final Browser.Progress progress;
    public final boolean flag3;
    public final int number4;
    public final boolean flag4;
    public final int number5;
    public final int number6;
    public final String text26;
    public final String text27;
    public final boolean flag5;
    public final String text28;
    public final boolean flag6;
    public final boolean flag7;
    public final boolean flag8;
    public final boolean flag9;
    public final boolean flag10;
    public final String text29;
    public final Integer optionalNumber3;
    public final boolean flag11;
    /**
     * The array is passed on as is, with no null or length check.
     */
    public final byte[] bytes;
    public final Long optionalLong3;
    public final String text30;
    public final String text31;
    public final TLRPC.User user;
    /**
     * The Runnable is only stored and forwarded; this class never calls it.
     */
    public final Runnable runnable;

    /**
     * Parameters arrive in exactly the field declaration order. Many neighbouring parameters share
     * a type (runs of String, runs of boolean, int pairs), so a swapped argument at a call site
     * still compiles but stores values in the wrong fields.
     */
    public LaunchRequestDelegate2(LaunchActivity activity, int number1, String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8, String text9, String text10, String text11, String text12, boolean flag1, Integer optionalNumber1, Long optionalLong1, Long optionalLong2, Integer optionalNumber2, String text13, HashMap map, String text14, String text15, String text16, String text17, TLRPC.TL_wallPaper wallPaper, String text18, String text19, String text20, String text21, boolean flag2, String text22, int number2, int number3, String text23, String text24, String text25, Browser.Progress progress, boolean flag3, int number4, boolean flag4, int number5, int number6, String text26, String text27, boolean flag5, String text28, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, String text29, Integer optionalNumber3, boolean flag11, byte[] bytes, Long optionalLong3, String text30, String text31, TLRPC.User user, Runnable runnable) {
        this.activity = activity;
        this.number1 = number1;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.flag1 = flag1;
        this.optionalNumber1 = optionalNumber1;
        this.optionalLong1 = optionalLong1;
        this.optionalLong2 = optionalLong2;
        this.optionalNumber2 = optionalNumber2;
        this.text13 = text13;
        this.map = map;
        this.text14 = text14;
        this.text15 = text15;
        this.text16 = text16;
        this.text17 = text17;
        this.wallPaper = wallPaper;
        this.text18 = text18;
        this.text19 = text19;
        this.text20 = text20;
        this.text21 = text21;
        this.flag2 = flag2;
        this.text22 = text22;
        this.number2 = number2;
        this.number3 = number3;
        this.text23 = text23;
        this.text24 = text24;
        this.text25 = text25;
        this.progress = progress;
        this.flag3 = flag3;
        this.number4 = number4;
        this.flag4 = flag4;
        this.number5 = number5;
        this.number6 = number6;
        this.text26 = text26;
        this.text27 = text27;
        this.flag5 = flag5;
        this.text28 = text28;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flag8 = flag8;
        this.flag9 = flag9;
        this.flag10 = flag10;
        this.text29 = text29;
        this.optionalNumber3 = optionalNumber3;
        this.flag11 = flag11;
        this.bytes = bytes;
        this.optionalLong3 = optionalLong3;
        this.text30 = text30;
        this.text31 = text31;
        this.user = user;
        this.runnable = runnable;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Arguments go out in declaration order, with response and error appended last. This list
        // must stay aligned with onRequestResponse's parameters, because adjacent values of the
        // same type, such as text1 to text12 or flag6 to flag10, would be silently exchanged if
        // misordered.
        LaunchActivity.onRequestResponse(this.activity, this.number1, this.text1, this.text2, this.text3, this.text4, this.text5, this.text6, this.text7, this.text8, this.text9, this.text10, this.text11, this.text12, this.flag1, this.optionalNumber1, this.optionalLong1, this.optionalLong2, this.optionalNumber2, this.text13, this.map, this.text14, this.text15, this.text16, this.text17, this.wallPaper, this.text18, this.text19, this.text20, this.text21, this.flag2, this.text22, this.number2, this.number3, this.text23, this.text24, this.text25, this.progress, this.flag3, this.number4, this.flag4, this.number5, this.number6, this.text26, this.text27, this.flag5, this.text28, this.flag6, this.flag7, this.flag8, this.flag9, this.flag10, this.text29, this.optionalNumber3, this.flag11, this.bytes, this.optionalLong3, this.text30, this.text31, this.user, this.runnable, response, error);
    }
}
