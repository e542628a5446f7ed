/*
 * Value object that pairs an optional confidence threshold with an optional executor. Instances
 * come from Builder, and equality and hashing cover only those two fields, so equal settings
 * compare and hash alike.
 */
package languageid.api;

import java.util.concurrent.Executor;

import api.client.ObjectUtils;

/**
 * Options for language identification: confidence threshold and executor.
 */
public class LanguageIdOptions {
    /**
     * Built from an untouched Builder, so both fields are null.
     */
    public static final LanguageIdOptions DEFAULT = (new Builder()).build();

    public final Float confidenceThreshold;
    public final Executor executor;

    public LanguageIdOptions(Float f, Executor e, LanguageIdentifierBase base) {
        this.confidenceThreshold = f;
        this.executor = e;
    }

    public Float getConfidenceThreshold() {
        return this.confidenceThreshold;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LanguageIdOptions)) {
            return false;
        } else {
            LanguageIdOptions identifierOptions = (LanguageIdOptions) obj;
            return ObjectUtils.objectsEqual(identifierOptions.confidenceThreshold, this.confidenceThreshold) && ObjectUtils.objectsEqual(identifierOptions.executor, this.executor);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal options always get equal
        // hashes.
        return ObjectUtils.hashObjects(new Object[]{this.confidenceThreshold, this.executor});
    }

    /**
     * The fields are public and are set directly before build; any field left unset reaches the
     * options as null.
     */
    public static class Builder {
        public Float confidenceThreshold;
        public Executor executor;

        public Builder() {

        }

        public LanguageIdOptions build() {
            return new LanguageIdOptions(this.confidenceThreshold, this.executor, (LanguageIdentifierBase) null);
        }
    }
}
