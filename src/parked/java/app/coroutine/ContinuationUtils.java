/*
 * Helpers that start coroutines through their dispatcher. If startup throws, the failure goes to a
 * separate continuation and is then thrown again. Both start methods resume an intercepted
 * continuation with Unit through a cancellable dispatch.
 */
package app.coroutine;

import results.ResultFailures;
import results.ResultValue;

import results.UnitResult;

import coroutines.Continuation2;

import functions.SuspendFunction2;

import dispatched.DispatchedResumer;

import intrinsics.CoroutineIntrinsics;

public abstract class ContinuationUtils {

    public static final void resumeWithException(
            Continuation2 continuation, Throwable exception
    ) {
        ResultValue.Companion result = ResultValue.Companion;
        // The failure is delivered to the continuation first and then rethrown unchanged, so the
        // caller of startCoroutine or startSuspend still sees the exception.
        continuation.resumeWith(ResultValue.of(ResultFailures.create(exception)));
        throw sneakyThrow(exception);
    }

    public static final void startCoroutine(
            Continuation2 continuation,
            Continuation2 failureContinuation
    ) {
        try {
            // Intercepting first makes the resume run on the continuation's dispatcher rather than
            // on the calling thread.
            Continuation2 interceptor = CoroutineIntrinsics.intercepted(continuation);
            ResultValue.Companion result = ResultValue.Companion;
            DispatchedResumer.resumeCancellableWith(interceptor, ResultValue.of(UnitResult.INSTANCE));
        } catch (Throwable exception) {
            resumeWithException(failureContinuation, exception);
        }
    }

    public static final void startSuspend(
            SuspendFunction2 function,
            Object thisObject,
            Continuation2 failureContinuation
    ) {
        try {
            // failureContinuation also serves as the coroutine's completion, so it receives both
            // the normal result and any startup error.
            Continuation2 interceptor = CoroutineIntrinsics.createCoroutineUnintercepted(function, thisObject, failureContinuation);
            interceptor = CoroutineIntrinsics.intercepted(interceptor);
            ResultValue.Companion result = ResultValue.Companion;
            DispatchedResumer.resumeCancellableWith(interceptor, ResultValue.of(UnitResult.INSTANCE));
        } catch (Throwable exception) {
            resumeWithException(failureContinuation, exception);
        }
    }

    // 原样抛出异常，无需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
