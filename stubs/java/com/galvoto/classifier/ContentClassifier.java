/*
 * Stand-in for the native ad/content classifier library (com.galvoto.classifier), which loads a
 * fastText model through JNI and can't run on the JVM. It keeps the calls the app makes: create()
 * over a model and a rules file, predictBatchPacked() with four floats per text (label, score and
 * two unused slots), and close(). Instead of the model it scores a text by plain advertising cues
 * (links, @mentions, promotion words, and the "keywords" of the rules file), so a text at or above
 * the threshold is labelled 1 (ad) and any other 0.
 */
package com.galvoto.classifier;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentClassifier {
    private static final Pattern LINK = Pattern.compile("(https?://|t\\.me/|www\\.)\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern MENTION = Pattern.compile("(^|\\s)@[A-Za-z][A-Za-z0-9_]{3,}");
    private static final String[] PROMO = {"buy", "discount", "promo", "sale", "subscribe", "join now", "click", "free", "广告", "推广", "优惠", "代理"};

    private final List<String> keywords;
    private final float adThreshold;
    private boolean closed;

    private ContentClassifier(List<String> keywords, float adThreshold) {
        this.keywords = keywords;
        this.adThreshold = adThreshold;
    }

    /** Null when the model file is missing; the rules file may list extra "keywords". */
    public static ContentClassifier create(Context context, String modelPath, String rulesPath, int numThreads, float adThreshold) {
        if (modelPath == null || !new File(modelPath).isFile()) {
            return null;
        }
        List<String> keywords = new ArrayList<>();
        try {
            File rules = rulesPath == null ? null : new File(rulesPath);
            if (rules != null && rules.isFile()) {
                String text = new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    JSONArray array = new JSONObject(text).optJSONArray("keywords");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        keywords.add(array.getString(i).toLowerCase(Locale.ROOT));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return new ContentClassifier(keywords, adThreshold);
    }

    /** Four floats per text: label (1 = ad), score in 0..1, 0, 0. */
    public float[] predictBatchPacked(String[] texts) {
        if (closed) {
            throw new IllegalStateException("classifier closed");
        }
        float[] packed = new float[texts.length * 4];
        for (int i = 0; i < texts.length; i++) {
            float score = score(texts[i] == null ? "" : texts[i]);
            packed[i * 4] = score >= adThreshold ? 1f : 0f;
            packed[i * 4 + 1] = score;
        }
        return packed;
    }

    public void close() {
        closed = true;
    }

    private float score(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        float score = 0f;
        Matcher links = LINK.matcher(text);
        while (links.find()) {
            score += 0.3f;
        }
        Matcher mentions = MENTION.matcher(text);
        while (mentions.find()) {
            score += 0.2f;
        }
        for (String word : PROMO) {
            if (lower.contains(word)) {
                score += 0.3f;
            }
        }
        for (String word : keywords) {
            if (!word.isEmpty() && lower.contains(word)) {
                score += 0.5f;
            }
        }
        return Math.min(1f, score);
    }
}
