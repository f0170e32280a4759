/*
 * Binder-side stub that answers provider queries by delegating each one to its SessionProvider.
 */
package cast.framework.ipc;

import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;

final class ProviderCallbackAdapter extends ProviderCallbackStub {

	final SessionProvider owner;

	ProviderCallbackAdapter(final SessionProvider returner, final ProviderCallbackMarker marker) {
		super();
		this.owner = returner;
	}

	@Override
	@Nullable
	public final IObjectWrapper createSession(final String parm) {
		final Session session = owner.createSession(parm);
		// A provider that returns no session yields null instead of a wrapper, so callers must
		// handle a null result.
		return session == null ? null : session.getWrapper();
	}

	@Override
	public final boolean isSessionRecoverable() {
		return owner.isSessionRecoverable();
	}

	@Override
	public final String getCategory() {
		return owner.getCategory();
	}

}
