/*
 * Bridges binder session events to a typed SessionListener. Each callback unwraps its
 * IObjectWrapper into a Session and forwards only when that session is an instance of sessionClass
 * and the listener is non-null, casting it on the way. Sessions of other classes and null
 * unwrapped values are dropped without error, because Class.isInstance returns false for them. An
 * unwrapped object that is not a Session at all throws ClassCastException before the filter runs.
 */
package cast.framework.ipc;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class SessionListenerAdapter extends SessionListenerStub {
    /**
     * The Checker Framework annotation lets this refer to an object that may not be fully
     * initialized. It may be null, in which case every event is ignored.
     */
    @NotOnlyInitialized
    private final SessionListener listener;
    /**
     * Filter and cast target: if sessionClass is some subclass S, an event carrying a Session that
     * is not an S fails isInstance and is discarded.
     */
    private final Class sessionClass;

    @Override
    public final IObjectWrapper getWrapper() {
        return com.google.android.gms.dynamic.ObjectWrapper.wrap(listener);
    }

    @Override
    public final void onSessionStarting(final IObjectWrapper iObjectWrapper) {
        // The cast happens before the filter, so a payload that is not a Session throws here
        // instead of being skipped.
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                // Class.cast cannot fail after isInstance passed; the outer (Session) cast only
                // satisfies the raw listener type.
                listener.onSessionStarting((Session) sessionClass.cast(session));
            }
        }
    }

    @Override
    public final void onSessionStarted(final IObjectWrapper iObjectWrapper, final java.lang.String sessionId) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                // The session id is forwarded unchanged, including null.
                listener.onSessionStarted((Session) sessionClass.cast(session), sessionId);
            }
        }
    }

    @Override
    public final void onSessionStartFailed(final IObjectWrapper iObjectWrapper, final int statusCode) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                // statusCode passes through as received; no value is checked or mapped.
                listener.onSessionStartFailed((Session) sessionClass.cast(session), statusCode);
            }
        }
    }

    @Override
    public final void onSessionResuming(final IObjectWrapper iObjectWrapper, final java.lang.String sessionId) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionResuming((Session) sessionClass.cast(session), sessionId);
            }
        }
    }

    @Override
    public final void onSessionResumed(final IObjectWrapper iObjectWrapper, final boolean wasSuspended) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionResumed((Session) sessionClass.cast(session), wasSuspended);
            }
        }
    }

    @Override
    public final void onSessionResumeFailed(final IObjectWrapper iObjectWrapper, final int statusCode) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionResumeFailed((Session) sessionClass.cast(session), statusCode);
            }
        }
    }

    @Override
    public final void onSessionEnding(final IObjectWrapper iObjectWrapper) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionEnding((Session) sessionClass.cast(session));
            }
        }
    }

    @Override
    public final void onSessionEnded(final IObjectWrapper iObjectWrapper, final int statusCode) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionEnded((Session) sessionClass.cast(session), statusCode);
            }
        }
    }

    @Override
    public final void onSessionSuspended(final IObjectWrapper iObjectWrapper, final int statusCode) {
        final Session session = (Session) com.google.android.gms.dynamic.ObjectWrapper.unwrap(iObjectWrapper);
        if (sessionClass.isInstance(session)) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                listener.onSessionSuspended((Session) sessionClass.cast(session), statusCode);
            }
        }
    }

    public SessionListenerAdapter(final SessionListener listener, final Class sessionClass) {
        super();
        this.listener = listener;
        this.sessionClass = sessionClass;
    }
}
