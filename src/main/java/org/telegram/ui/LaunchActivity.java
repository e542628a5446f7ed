package org.telegram.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import launch.ILaunchActivity;

/**
 * The launcher activity: hosts the program's fragment stack in one full-screen container.
 */
public class LaunchActivity extends AppCompatActivity implements ILaunchActivity {

    public static LaunchActivity instance;

    protected FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
