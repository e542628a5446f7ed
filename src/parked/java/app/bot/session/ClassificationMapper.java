/*
 * Converts a classifier's ClassificationResult into the app's ClassificationResult2, translating
 * the label to the same-named ContentCategory and copying confidence, matched rules and rule count
 * unchanged. map is the public entry point and simply delegates to mapResult.
 */
package app.bot.session;

import com.galvoto.classifier.ClassificationResult;
import com.galvoto.classifier.ClassifierLabel;

import kotlin.NoWhenBranchMatchedException;

public abstract class ClassificationMapper {

    public static final ClassificationResult2 map(ClassificationResult label) {
        return mapResult(label);
    }

    private static final ClassificationResult2 mapResult(ClassificationResult mapper) {
        ContentCategory category;
        ClassifierLabel label = mapper.getLabel();
        // A null label throws a NullPointerException from the switch itself, before any case runs.
        switch (label) {
            case SAFE:
                category = ContentCategory.SAFE;
                break;
            case ADS:
                category = ContentCategory.ADS;
                break;
            case POLITICS:
                category = ContentCategory.POLITICS;
                break;
            case CHILD:
                category = ContentCategory.CHILD;
                break;
            case NSFW:
                category = ContentCategory.NSFW;
                break;
            case VIOLENCE:
                category = ContentCategory.VIOLENCE;
                break;
            default:
                // Reached only by a label outside the six handled ones, raising Kotlin's no-branch
                // exception instead of returning a result without a category.
                throw new NoWhenBranchMatchedException();
        }
        return new ClassificationResult2(
                category,
                mapper.getConfidence(),
                mapper.getMatchedRules(),
                mapper.getRuleCount()
        );
    }
}
