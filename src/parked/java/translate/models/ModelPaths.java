/*
 * Holds a component runtime and the names of three model directories, each made by putting a kind
 * (translate, custom or base) into one dotted pattern.
 */
package translate.models;

import api.client.TagLogger;

import common.ComponentRuntime;

/**
 * Names of the ML Kit model directories for translate, custom and base models.
 */
public class ModelPaths {
    public final ComponentRuntime helper;
    /**
     * String.format fills the single %s, giving com.google.mlkit.translate.models; the custom and
     * base names below follow the same pattern.
     */
    public static final String TRANSLATE_MODELS_DIR = String.format("com.google.mlkit" + ".%s.models", "translate");
    public static final String CUSTOM_MODELS_DIR = String.format("com.google.mlkit" + ".%s.models", "custom");
    public static final String BASE_MODELS_DIR = String.format("com.google.mlkit" + ".%s.models", "base");
    public static final TagLogger LOGGER = new TagLogger("ModelFileHelper", "");

    public ModelPaths(ComponentRuntime helper) {
        this.helper = helper;
    }
}
