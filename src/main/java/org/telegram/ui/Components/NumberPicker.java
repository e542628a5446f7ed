package org.telegram.ui.Components;

import android.content.Context;

/**
 * The messenger's number wheel (schedule and timer pickers): the platform wheel, whose value
 * changes reach an {@link OnValueChangeListener} with this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
