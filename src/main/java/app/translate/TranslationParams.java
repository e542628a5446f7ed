/*
 * Holds one text's original form with its translation, transliteration and romanization as plain
 * mutable strings, with no checks on what is set.
 */
package app.translate;

public final class TranslationParams {
    private String originalText;
    private String translation;
    private String transliteration;
    private String romanization;

    public final void setTranslation(String translation) {
        this.translation = translation;
    }

    public final String getTransliteration() {
        return this.transliteration;
    }

    public final String getRomanization() {
        return this.romanization;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    public final String getTranslation() {
        return this.translation;
    }

    public final void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    /**
     * True when at least one of the four strings is non-null and non-empty; a fresh instance, or
     * one holding only empty strings, returns false.
     */
    public final boolean hasAnyText() {
        return !(originalText == null || originalText.length() == 0)
                || !(translation == null || translation.length() == 0)
                || !(transliteration == null || transliteration.length() == 0)
                || !(romanization == null || romanization.length() == 0);
    }

    public final void setRomanization(String romanization) {
        this.romanization = romanization;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }
}
