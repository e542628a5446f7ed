package skin.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;

@RunWith(RobolectricTestRunner.class)
public class OptionTextViewTest {

    @Test
    public void valueColorSetAfterResourceColorSurvivesReskin() {
        OptionTextView view = new OptionTextView(RuntimeEnvironment.getApplication());
        view.setTextColorRes(R.color.chats_name);
        view.setTextColor(0xFF123456);
        view.applySkin();
        assertEquals(0xFF123456, view.getCurrentTextColor());
    }
}
