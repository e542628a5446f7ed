/*
 * Runs a throwing step repeatedly, feeding each input/output pair through a combiner to get the
 * next input.
 */
package app.retry;

import java.io.IOException;

public abstract class Repeater {

    // Applies the function until the combiner yields null or the count runs out.
    public static Object repeat(int repeatCount, Object input, ThrowingFunction function, Combiner combiner) throws IOException {
        // A count of 0 or below still runs the function once; a count of 3 runs it at most three
        // times, because the count is decremented after each pass.
        if (repeatCount < 1) {
            return function.apply(input);
        }
        Object output;
        do {
            output = function.apply(input);
            input = combiner.combine(input, output);
            if (input == null) {
                return output;
            }
        } while (--repeatCount >= 1);
        return output;
    }
}
