package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The photo picker of an album. Only the delegate type that PhotoPickerDelegates takes is written
 * yet; nothing opens this screen so far.
 */
public class PhotoPickerActivity extends BaseFragment {

    public interface PhotoPickerActivityDelegate {
    }

    public PhotoPickerActivity(Bundle args) {
        super(args);
    }
}
