/*
 * Builds encoded application keys by filling a CastRequestBuilder with an application id, and
 * optionally namespaces, and then passing its build result to KeyEncoder.encode.
 */
package cast;

import java.util.Collection;

public abstract class CastUtils
{
    public static String buildAppKey(String applicationId)
    {
        // A null id is rejected up front with IllegalArgumentException and never reaches the
        // builder.
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        CastRequestBuilder casting = new CastRequestBuilder(null);
        CastRequestBuilder.setApplicationId(casting, applicationId);
        return KeyEncoder.encode(CastRequestBuilder.build(casting));
    }

    public static String buildAppKeyWithNamespaces(String applicationId, Collection namespaces)
    {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        // Only null is refused; an empty namespaces collection passes through to setNamespaces.
        if (namespaces == null) {
            throw new IllegalArgumentException("namespaces cannot be null");
        }
        CastRequestBuilder casting = new CastRequestBuilder(null);
        CastRequestBuilder.setApplicationId(casting, applicationId);
        CastRequestBuilder.setNamespaces(casting, namespaces);
        return KeyEncoder.encode(CastRequestBuilder.build(casting));
    }
}
