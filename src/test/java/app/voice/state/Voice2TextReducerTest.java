package app.voice.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The record dialog while a recording is turned into text: waiting hides the lock controls, and
 * the answer (text or error) takes the place of the voice keys and offers cancel and send-original.
 */
@RunWith(RobolectricTestRunner.class)
public class Voice2TextReducerTest {

    @Test
    public void answerReplacesTheVoiceKeysAndAnErrorSaysWhy() {
        Voice2TextReducer reducer = new Voice2TextReducer();
        RecordDialogState start = new RecordDialogState();

        RecordDialogState loading = reducer.reduce(LoadingState.LOADING, start, "", null);
        assertEquals(LoadingState.LOADING, loading.getVoice2Text().getLoadingState());
        assertFalse(loading.getLockVoice().isLockVoiceBtVisible());
        assertTrue(loading.getLockVoice().getTipRecordFinishVisible());
        assertTrue(loading.getBottomVoice().isVisible());

        RecordDialogState done = reducer.reduce(LoadingState.SUCCESS, loading, "hello there", null);
        assertEquals("hello there", done.getVoice2Text().getSuccessResult());
        assertTrue(done.getVoice2Text().getRightTipVisible());
        assertFalse(done.getLockVoice().getTipRecordFinishVisible());
        assertFalse(done.getBottomVoice().isVisible());
        assertFalse(done.getVoiceCancel().getVoiceCancelBtVisible());
        assertTrue(done.getVoice2Text().getSendOrigVoiceBtVisible());

        RecordDialogState failed = reducer.reduce(LoadingState.ERROR, loading, "", SendErrorCode.DURATION_TOO_LONG);
        assertEquals("This recording is too long to turn into text", failed.getVoice2Text().getErrorMsg());
        assertFalse(failed.getVoice2Text().getRightTipVisible());
        assertTrue(failed.getLockVoice().getTipRecordFinishVisible());
        assertTrue(failed.getVoice2Text().getVoiceCancelBt2Visible());
    }
}
