package com.lanmerex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch of the app's settings rows (SwitchView): its state can be set with or without the
 * thumb's slide, and one listener hears every change with the switch that changed.
 */
public class SettingSwitchView extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SettingSwitchView view, boolean isChecked);
    }

    public SettingSwitchView(Context context) {
        super(context);
    }

    public SettingSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state; without animation the thumb jumps to its end at once. */
    public void setChecked(boolean checked, boolean animated) {
        setChecked(checked);
        if (!animated) {
            jumpDrawablesToCurrentState();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null : (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
