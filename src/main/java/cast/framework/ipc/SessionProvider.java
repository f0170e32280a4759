/*
 * Base for session factories. The constructor creates a ProviderCallbackAdapter bound to this
 * provider, and getBinder returns it, so binder calls to createSession, isSessionRecoverable and
 * getCategory land on the subclass and the stored fields.
 */
package cast.framework.ipc;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class SessionProvider {

	private final ProviderCallbackAdapter binderHolder;
	private final Context appContext;
	private final String category;

	protected SessionProvider(@NonNull final Context context, @NonNull final String category) {
		binderHolder = new ProviderCallbackAdapter(this, null);
		// Stores the application context, not the context passed in. A null context, or a null or
		// empty category, makes construction fail.
		appContext = com.google.android.gms.common.internal.Preconditions
				.checkNotNull(context)
				.getApplicationContext();
		this.category = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(category);
	}

	@Nullable
	public abstract Session createSession(@NonNull final String category);

	public abstract boolean isSessionRecoverable();

	@NonNull
	public final String getCategory() {
		return category;
	}

	@NonNull
	public final IBinder getBinder() {
		return binderHolder;
	}

	@NonNull
	public final Context getContext() {
		return appContext;
	}
}
