package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmerex.setting.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The translation show-type picker: a tap stores its type, exactly one option is selected, the
 * choice is kept for a new picker, and types other than 0 and 1 are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateTypeSelectViewTest {

    @Test
    public void tapStoresTypeAndSelectsOneOption() {
        TranslateTypeSelectView view = new TranslateTypeSelectView(RuntimeEnvironment.getApplication());
        view.bindPreview();

        view.getBinding().typeSelect2.performClick();
        assertEquals(0, AppSettings.getInstance().getTranslateShowType());
        assertTrue(view.getBinding().typeSelect2.isSelected());
        assertFalse(view.getBinding().typeSelect1.isSelected());

        view.getBinding().typeSelect1.performClick();
        TranslateTypeSelectView again = new TranslateTypeSelectView(RuntimeEnvironment.getApplication());
        again.bindPreview();
        assertTrue(again.getBinding().typeSelect1.isSelected());
        assertFalse(again.getBinding().typeSelect2.isSelected());

        AppSettings.getInstance().setTranslateShowType(5);
        assertEquals(1, AppSettings.getInstance().getTranslateShowType());
    }
}
