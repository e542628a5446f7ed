package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageDetectorTest {

    private static String detect(String text) {
        String[] out = new String[1];
        LanguageDetector.detectLanguage(text, lang -> out[0] = lang, e -> out[0] = "error");
        return out[0];
    }

    @Test
    public void scriptCommonWordsAndProfilesDecide() {
        assertEquals("ru", detect("Привет, как дела?"));
        assertEquals("ja", detect("東京へ行きます"));
        assertEquals("zh", detect("我们明天见"));
        assertEquals("de", detect("Ich bin nicht zu Hause und du?"));
        assertEquals("en", detect("What is this for?"));
        assertEquals("und", detect("12345 !!!"));
        assertEquals("error", detect(null));
        assertTrue(LanguageDetector.hasSupport());
        // without common words the n-gram profiles decide: the seed's English chats may not be offered translation
        assertEquals("en", detect("Train leaves at 9:15"));
        assertEquals("en", detect("Morning briefing: markets open higher"));
        assertEquals("en", detect("Harbour webcam at sunrise"));
        assertEquals("en", detect("Package delivered"));
        assertEquals("de", detect("Wo ist der Bahnhof?"));
        assertEquals("fr", detect("Bonjour, comment ça va ?"));
        // too short for the profiles and no common word: undetermined, not a guess
        assertEquals("und", detect("Sushi"));
    }
}
