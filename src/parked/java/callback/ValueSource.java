/*
 * Read-only source exposing a label, flags, count, timestamp and weight, plus metadata lookup and
 * value reading through a resolver.
 */
package callback;

import app.descriptor.FunctionMetadata;
import app.visit.ValueResolver;

public interface ValueSource {

    String getLabel();

    boolean isValid();

    boolean isEnabled();

    int getCount();

    long getTimestamp();

    double getWeight();

    LookupResult lookup(FunctionMetadata functionMetadata);

    Void resolveVoid();

    Object readValue(ValueResolver valueResolver);
}
