/*
 * Typed callbacks for one session's lifecycle: start (starting, started, failed), resume
 * (resuming, resumed, failed), end (ending, ended) and suspension. T limits which Session subclass
 * a listener receives, and SessionListenerAdapter filters events to that class before calling
 * here.
 */
package cast.framework.ipc;

import androidx.annotation.NonNull;

public interface SessionListener<T extends Session> {
	void onSessionStarting(@NonNull final T session);
	void onSessionStarted(@NonNull final T session, @NonNull final String identifier);
	void onSessionStartFailed(@NonNull final T session, final int statusCode);
	void onSessionResuming(@NonNull final T session, @NonNull final String identifier);
	void onSessionResumed(@NonNull final T session, final boolean wasSuspended);
	void onSessionResumeFailed(@NonNull final T session, final int statusCode);
	void onSessionEnding(@NonNull final T session);
	void onSessionEnded(@NonNull final T session, final int statusCode);
	void onSessionSuspended(@NonNull final T session, final int statusCode);
}
