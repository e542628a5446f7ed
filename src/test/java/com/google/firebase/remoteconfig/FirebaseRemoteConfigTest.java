package com.google.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigTest {

    @Test
    public void appKeysAnswerTheirDefaultsAndOtherKeysTheStaticOnes() throws Exception {
        FirebaseRemoteConfig config = ApplicationLoader.mFirebaseRemoteConfig;
        assertEquals("", config.getString("api_dns"));
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, config.getValue("api_dns").getSource());
        assertFalse(config.getBoolean("download_diagnosis_enabled"));
        assertEquals(0L, config.getLong("lanmerex_switch_1"));
        // No newer release is published: the About page reads version code 0.
        assertEquals(0, new JSONObject(config.getString("last_version")).optInt("version_code"));
        // Formatting capture only runs on a remote value.
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, config.getValue("dialog_style_capture_timeout_ms").getSource());

        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_STATIC, config.getValue("no_such_key").getSource());
        assertEquals("", config.getString("no_such_key"));
        assertEquals(0L, config.getLong("no_such_key"));

        Task<Boolean> fetch = config.fetchAndActivate();
        assertTrue(fetch.isSuccessful());
        assertFalse(fetch.getResult());
    }
}
