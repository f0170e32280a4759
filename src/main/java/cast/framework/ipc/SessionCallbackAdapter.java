/*
 * Binder-side stub that forwards each lifecycle call and getTimestamp to the wrapped Session
 * unchanged, including a null Bundle in onResumed. getWrapper wraps the Session object itself, not
 * this adapter, which is the form SessionListenerAdapter unwraps and casts back to Session.
 */
package cast.framework.ipc;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;

final class SessionCallbackAdapter extends SessionCallbackStub {

	/**
	 * Set once at construction; every call is delegated to it.
	 */
	final Session session;

	SessionCallbackAdapter(final Session returner, final SessionCallbackMarker marker) {
		super();
		this.session = returner;
	}

	@Override
	public final void onResumed(@Nullable final Bundle args) {
		session.onResumed(args);
	}

	@Override
	public final void onStarted(final Bundle args) {
		session.onStarted(args);
	}

	@Override
	public final void onStartFailed(final Bundle args) {
		session.onStartFailed(args);
	}

	@Override
	public final long getTimestamp() {
		return session.getTimestamp();
	}

	@Override
	public final IObjectWrapper getWrapper() {
		return com.google.android.gms.dynamic.ObjectWrapper.wrap(session);
	}

	@Override
	public final void onResumeFailed(final Bundle args) {
		session.onResumeFailed(args);
	}

	@Override
	public final void end(final boolean stopCasting) {
		session.end(stopCasting);
	}

	@Override
	public final void onStarting(final Bundle args) {
		session.onStarting(args);
	}
}
