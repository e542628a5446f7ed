/*
 * Object-to-Object step that may throw IOException; Repeater runs it repeatedly.
 */
package app.retry;

import java.io.IOException;

public interface ThrowingFunction {
    Object apply(Object input) throws IOException;
}
