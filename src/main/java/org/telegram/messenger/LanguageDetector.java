/*
 * Identifies the language of a text for the translate button and automatic translation. The device
 * model the messenger uses for this can't run here: the writing system decides for scripts that
 * belong to one main language; Latin-script text goes by the common short words of the languages
 * the translation part offers first and, when they don't settle it, by the character n-gram
 * profiles of the language-detector library (English, the most written language, weighted higher).
 * Text with nothing to go by, or too short for the profiles to be sure, is reported as "und".
 */
package org.telegram.messenger;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageDetector {

    public interface StringCallback {
        void run(String language);
    }

    public interface ExceptionCallback {
        void run(Exception e);
    }

    private static final Map<String, HashSet<String>> LATIN_WORDS = new LinkedHashMap<>();

    static {
        LATIN_WORDS.put("en", words("the and is are you to of in it that this for with have not be on what was hi hello yes thanks will my your at"));
        LATIN_WORDS.put("de", words("der die das und ist nicht ich du ein eine zu mit auf den wir sie es was"));
        LATIN_WORDS.put("fr", words("le la les et est je tu un une des pas que qui dans pour vous nous ce"));
        LATIN_WORDS.put("es", words("el la los las y es yo tu un una que no en por para con como muy esta"));
        LATIN_WORDS.put("it", words("il lo la gli le e di che non un una per con sono sei come questo ciao"));
        LATIN_WORDS.put("pt", words("o a os as e de que não um uma em para com você eu é muito obrigado"));
    }

    /** Latin-script languages whose n-gram profiles are compared; the library ships them. */
    private static final String[] PROFILE_LANGUAGES = {"en", "de", "fr", "es", "it", "pt", "nl", "pl", "tr", "id", "vi"};
    /** Below this many letters the profiles guess more than they know. */
    private static final int MIN_PROFILE_LETTERS = 8;
    private static final double MIN_PROBABILITY = 0.5;

    private static com.optimaize.langdetect.LanguageDetector profiles;
    private static TextObjectFactory textFactory;

    private static synchronized com.optimaize.langdetect.LanguageDetector profiles() {
        if (profiles == null) {
            List<LdLocale> locales = new ArrayList<>();
            Map<LdLocale, Double> priorities = new HashMap<>();
            for (String code : PROFILE_LANGUAGES) {
                LdLocale locale = LdLocale.fromString(code);
                locales.add(locale);
                priorities.put(locale, "en".equals(code) ? 5.0 : 1.0);
            }
            try {
                profiles = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readBuiltIn(locales))
                        .shortTextAlgorithm(1000)
                        .seed(1L)
                        .languagePriorities(priorities)
                        .build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            textFactory = CommonTextObjectFactories.forDetectingOnLargeText();
        }
        return profiles;
    }

    private static HashSet<String> words(String list) {
        return new HashSet<>(Arrays.asList(list.split(" ")));
    }

    public static boolean hasSupport() {
        return true;
    }

    /** Runs onSuccess with the language code, or onFail when the text can't be read. */
    public static void detectLanguage(String text, StringCallback onSuccess, ExceptionCallback onFail) {
        String result;
        try {
            result = detect(text);
        } catch (RuntimeException e) {
            if (onFail != null) {
                onFail.run(e);
            }
            return;
        }
        if (onSuccess != null) {
            onSuccess.run(result);
        }
    }

    static String detect(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no text");
        }
        int[] counts = new int[12];
        int letters = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isLetter(cp)) {
                continue;
            }
            letters++;
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            switch (script) {
                case LATIN: counts[0]++; break;
                case CYRILLIC: counts[1]++; break;
                case ARABIC: counts[2]++; break;
                case HAN: counts[3]++; break;
                case HIRAGANA: case KATAKANA: counts[4]++; break;
                case HANGUL: counts[5]++; break;
                case GREEK: counts[6]++; break;
                case HEBREW: counts[7]++; break;
                case THAI: counts[8]++; break;
                case DEVANAGARI: counts[9]++; break;
                default: counts[10]++; break;
            }
        }
        if (letters == 0) {
            return "und";
        }
        // Kana anywhere means Japanese even when most signs are Han.
        if (counts[4] > 0) {
            return "ja";
        }
        String[] scriptLanguages = {null, "ru", "ar", "zh", "ja", "ko", "el", "he", "th", "hi", "und"};
        int best = 0;
        for (int s = 1; s < scriptLanguages.length; s++) {
            if (counts[s] > counts[best]) {
                best = s;
            }
        }
        if (best != 0) {
            return scriptLanguages[best];
        }
        String byWords = detectLatin(text);
        if (!"und".equals(byWords) || counts[0] < MIN_PROFILE_LETTERS) {
            return byWords;
        }
        com.optimaize.langdetect.LanguageDetector detector = profiles();
        List<DetectedLanguage> found = detector.getProbabilities(textFactory.forText(text));
        if (found.isEmpty() || found.get(0).getProbability() < MIN_PROBABILITY) {
            return "und";
        }
        return found.get(0).getLocale().getLanguage();
    }

    private static String detectLatin(String text) {
        String[] tokens = text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+");
        String bestLanguage = "und";
        int bestScore = 0;
        for (Map.Entry<String, HashSet<String>> entry : LATIN_WORDS.entrySet()) {
            int score = 0;
            for (String token : tokens) {
                if (entry.getValue().contains(token)) {
                    score++;
                }
            }
            if (score > bestScore) {
                bestScore = score;
                bestLanguage = entry.getKey();
            } else if (score == bestScore && score > 0) {
                // a tie of common words settles nothing
                bestLanguage = "und";
            }
        }
        return bestLanguage;
    }
}
