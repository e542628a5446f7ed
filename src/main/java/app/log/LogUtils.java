/*
 * Builds message objects for log calls. lazy wraps a supplier so the text is computed only when
 * the message's toString is called. stackTraceOf uses this to defer printing a throwable's stack
 * trace into a string until a writer renders it.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class LogUtils {

    public static Object lazy(MessageSupplier supplier) {
        return new LazyMessage(supplier);
    }

    /**
     * Returns the throwable itself, so writers receive it unchanged as the message.
     */
    public static Object wrapThrowable(final Throwable throwable) {
        return throwable;
    }

    public static Object stackTraceOf(final Throwable ex) {
        // A null throwable yields a null message instead of a lazy wrapper.
        return ex == null ? null : lazy(new MessageSupplier() {
            @Override
            public String get() {
                final StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                ex.printStackTrace(printWriter);
                return stringWriter.toString();
            }
        });
    }

    /**
     * Wraps an instance of a MessageSupplier.
     */
    private static final class LazyMessage {
        private final MessageSupplier supplier;

        LazyMessage(MessageSupplier supplier) {
            this.supplier = supplier;
        }

        @Override
        public String toString() {
            // Calls the supplier on each toString, so the text is rebuilt every time it is
            // rendered.
            return supplier.get();
        }
    }

    public interface MessageSupplier {
        String get();
    }
}
