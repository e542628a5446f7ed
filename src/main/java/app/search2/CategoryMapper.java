/*
 * Translates each classifier category into the SearchLabel of the same name, one to one.
 * toPolicyState is a plain alias that gives the same result as mapCategory.
 */
package app.search2;

import com.galvoto.telegramclassifier.ContentLabel;

import kotlin.NoWhenBranchMatchedException;

public abstract class CategoryMapper {
    public static final SearchLabel mapCategory(ContentLabel category) {
        // Switching on an enum with a null argument throws NullPointerException before any case is
        // tried.
        switch (category) {
            case SAFE:
                return SearchLabel.SAFE;
            case ADS:
                return SearchLabel.ADS;
            case POLITICS:
                return SearchLabel.POLITICS;
            case CHILD:
                return SearchLabel.CHILD;
            case NSFW:
                return SearchLabel.NSFW;
            case VIOLENCE:
                return SearchLabel.VIOLENCE;
            // Never reached for the six listed constants; any other constant makes the switch
            // throw NoWhenBranchMatchedException.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final SearchLabel toPolicyState(ContentLabel category) {
        return mapCategory(category);
    }
}
