/*
 * Resolver that also exposes input and output resolvers; Helpers supplies a shared empty result.
 */
package collections;

import app.visit.MetadataResolver;

public interface Branch extends MetadataResolver {

    MetadataResolver[] getInputs();

    MetadataResolver[] getOutputs();

    abstract class Helpers {

        /**
         * Ignores its argument and always returns the same shared zero-length array.
         */
        public static MetadataResolver[] emptyChildren(Branch dependencyGraph) {
            return EmptyNodes.EMPTY;
        }
    }
}
