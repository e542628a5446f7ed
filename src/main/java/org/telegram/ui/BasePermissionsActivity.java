package org.telegram.ui;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that keeps the resources its base context came with (originalResources), for views
 * such as a WebView that need them unwrapped (WebViewResourceContext).
 */
public class BasePermissionsActivity extends AppCompatActivity {
    public Resources originalResources;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        originalResources = newBase.getResources();
    }
}
