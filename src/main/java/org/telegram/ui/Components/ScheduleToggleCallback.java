/*
 * Receives a toggle value, casts it to Boolean and passes it with the captured min, max, day and
 * hour pickers, flag and layout to AlertsCreator.onScheduleToggle. A value that is not a Boolean
 * fails the cast with ClassCastException.
 */
package org.telegram.ui.Components;

import android.widget.LinearLayout;

import org.telegram.messenger.Utilities;

// Callback expressed as a lambda.
public final class ScheduleToggleCallback implements Utilities.Callback {
    public final int min;
    public final int max;
    public final NumberPicker dayPicker; // day picker
    public final NumberPicker hourPicker; // hour picker
    public final int flag;
    public final LinearLayout layout; // layout

    public ScheduleToggleCallback(int min, int max, NumberPicker dayPicker, NumberPicker hourPicker, int flag, LinearLayout layout) {
        this.min = min;
        this.max = max;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.flag = flag;
        this.layout = layout;
    }

    @Override
    public final void run(Object value) {
        AlertsCreator.onScheduleToggle(min, max, dayPicker, hourPicker, flag, layout, (Boolean) value);
    }
}
