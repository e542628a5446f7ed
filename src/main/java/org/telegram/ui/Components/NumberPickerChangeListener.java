/*
 * Forwards NumberPicker value changes to AlertsCreator.onPickerValueChange. It passes a label,
 * text, two ids and three pickers captured at construction, then the picker that changed and its
 * old and new values. Because all three pickers are passed, the handler has references to each of
 * them alongside the changed one.
 */
package org.telegram.ui.Components;

import android.widget.TextView;

public final class NumberPickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final TextView textView;
    public final String text;
    public final long id;
    public final long secondId;
    public final NumberPicker firstPicker;
    public final NumberPicker secondPicker;
    public final NumberPicker thirdPicker;

    public NumberPickerChangeListener(TextView textView, String text, long id, long secondId, NumberPicker firstPicker, NumberPicker secondPicker, NumberPicker thirdPicker) {
        this.textView = textView;
        this.text = text;
        this.id = id;
        this.secondId = secondId;
        this.firstPicker = firstPicker;
        this.secondPicker = secondPicker;
        this.thirdPicker = thirdPicker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // oldValue and newValue come straight from the picker's callback, unaltered.
        AlertsCreator.onPickerValueChange(this.textView, this.text, this.id, this.secondId, this.firstPicker, this.secondPicker, this.thirdPicker, picker, oldValue, newValue);
    }
}
