package languageid.api;

/**
 * Type of the unused last parameter of the options constructor.
 */
public abstract class LanguageIdentifierBase {}
