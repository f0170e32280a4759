/*
 * Static entry point that passes the context and its cancellation exception on to
 * ContinuationCanceller.cancel.
 */
package app.coroutines;

import java.util.concurrent.CancellationException;

import coroutines.CancellableContext;

public final class ContinuationKt {
    public static final void cancelContinuation(CancellableContext context, CancellationException exception) {
        ContinuationCanceller.cancel(context, exception);
    }
}
