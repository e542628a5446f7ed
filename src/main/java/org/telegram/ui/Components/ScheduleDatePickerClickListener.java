/*
 * Wires a schedule sheet button to AlertsCreator.onScheduleButtonClick, handing over the day, hour
 * and minute pickers, the time view, calendar, delegate, sheet builder and the clicked view.
 * Everything except the clicked view is captured at construction. The picker, view and calendar
 * objects are shared references, while selected is an int copied once at creation.
 */
package org.telegram.ui.Components;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.telegram.ui.ActionBar.BottomSheet;

// onClick expressed as a lambda.
public final class ScheduleDatePickerClickListener implements View.OnClickListener {
    /**
     * checked is an array, so writes to it by the handler or by the code that created this
     * listener are visible to both.
     */
    public final boolean[] checked;
    public final int selected;
    public final NumberPicker dayPicker; // day picker
    public final NumberPicker hourPicker; // hour picker
    public final NumberPicker minutePicker; // minute picker
    public final TextView timeView;
    public final Calendar calendar; // calendar
    public final AlertsCreator.ScheduleDatePickerDelegate delegate;
    public final BottomSheet.Builder builder; // builder

    public ScheduleDatePickerClickListener(boolean[] checked, int selected, NumberPicker dayPicker, NumberPicker hourPicker, NumberPicker minutePicker, TextView timeView, Calendar calendar, AlertsCreator.ScheduleDatePickerDelegate delegate, BottomSheet.Builder builder) {
        this.checked = checked;
        this.selected = selected;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.timeView = timeView;
        this.calendar = calendar;
        this.delegate = delegate;
        this.builder = builder;
    }

    @Override
    public final void onClick(View v) {
        AlertsCreator.onScheduleButtonClick(checked, selected, dayPicker, hourPicker, minutePicker, timeView, calendar, delegate, builder, v);
    }
}
