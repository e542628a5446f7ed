package org.telegram.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.shadows.ToneMicrophone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.server.BackendServer;
import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.record.SeekBarWaveformView;

/**
 * The chat composer's record button opens the record sheet (RecordBottomDialog) and records while
 * held: let go on the button and the voice message is sent; slide onto the lock and let go, and the
 * locked recording's voice to text (upload, /asr/recognition) offers the text, which a second tap
 * sends as a text message. A tap on the lock pauses the locked recording, which hands it over (its
 * waveform shows), and the record button then sends it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecordSheetTest {

    private View root;
    private View recordButton;
    private long down;

    @Before
    public void openChat() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        ShadowAudioRecord.setSource(new ToneMicrophone());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(1002L));
        root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> (recordButton = byDescription(root, "Record voice message")) != null));
    }

    @Test
    public void releaseOnTheButtonSendsTheVoiceMessage() {
        touch(MotionEvent.ACTION_DOWN, center(recordButton));
        run(1500);
        touch(MotionEvent.ACTION_UP, center(recordButton));
        assertTrue(waitFor(this::voiceMessageSent));
    }

    @Test
    public void lockedRecordingSendsItsRecognizedText() {
        View sheet = lockedRecording();
        View voiceToText = byDescription(sheet, "Convert to text");
        voiceToText.performClick();
        assertTrue(waitFor(() -> editText(sheet) != null && editText(sheet).getText().toString().startsWith("Voice message ")));
        String text = editText(sheet).getText().toString();
        voiceToText.performClick();
        assertTrue(waitFor(() -> find(root, text) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void pausedRecordingIsSentFromThePause() {
        View sheet = lockedRecording();
        byDescription(sheet, "Lock recording").performClick();
        assertTrue(waitFor(() -> wave(sheet) != null));
        byDescription(sheet, "Record voice message").performClick();
        assertTrue(waitFor(this::voiceMessageSent));
    }

    /** The sent voice message's row: its length is what the recorder read in the held time, which a loaded machine stretches or cuts. */
    private boolean voiceMessageSent() {
        return find(root, "Voice message (0:00)") != null || find(root, "Voice message (0:01)") != null
                || find(root, "Voice message (0:02)") != null;
    }

    /** Holds the record button, slides onto the lock and lets go there: the recording goes on, locked. */
    private View lockedRecording() {
        touch(MotionEvent.ACTION_DOWN, center(recordButton));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        run(300);
        float[] lock = center(byDescription(sheet, "Lock recording"));
        touch(MotionEvent.ACTION_MOVE, lock);
        run(1200);
        touch(MotionEvent.ACTION_UP, lock);
        return sheet;
    }

    private void touch(int action, float[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /** Lets real time pass (the microphone gives audio at its own pace) with the main looper running. */
    private static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 1500; a++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static EditText editText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                EditText found = editText(((ViewGroup) view).getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View byDescription(View view, String description) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = byDescription(((ViewGroup) view).getChildAt(a), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View wave(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof SeekBarWaveformView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = wave(((ViewGroup) view).getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = find(((ViewGroup) view).getChildAt(a), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
