/*
 * Receives session-manager requests over a binder and turns them into task calls on the owning
 * CastSession's API client. Errors go straight to CastSession.handleError. Launch, stop and join
 * do nothing when CastSession.getApiClient returns null. Otherwise each casts the client to m0_2,
 * builds a TaskApiCall with a fixed method key and passes it to castApi.n. Launch and join then
 * register a listener through c that reports to CastSession.handleApplicationResult; stop
 * registers none.
 */
package cast.framework.ipc;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.p1_2;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;

import client.CastClient;
import com.google.android.gms.tasks.TaskCompletionSource;

final class SessionManagerCallbacks extends SessionManagerStub {
	/**
	 * CastSession whose API client and handlers every request uses; the callback classes read it
	 * back through their owner field.
	 */
	final CastSession manager;

	SessionManagerCallbacks(final CastSession manager, final SessionManagerKey key) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onError(final int reason) {
		CastSession.handleError(this.manager, reason);
	}

	@Override
	public final void launchApplication(final String applicationId, final LaunchOptions launchOptions) {
		final CastSession manager = this.manager;
		if (CastSession.getApiClient(manager) != null) {
			final p1_2 apiClient = CastSession.getApiClient(manager);
			final TaskApiCall.Builder builder = TaskApiCall.builder();
			// Throws ClassCastException if the API client is not an m0_2.
			final com.google.android.gms.cast.m0_2 castApi = (com.google.android.gms.cast.m0_2) apiClient;
			// The lambda captures the id and options, and when run it hands the client and
			// completion source to castApi.C.
			final RemoteCall<CastClient, TaskCompletionSource> call = (client, source) ->
				castApi.C(applicationId, launchOptions, client, source);
			castApi.n(builder.run(call).setMethodKey(8406).build()).c(new LaunchApplicationCallback(this));
		}
	}

	@Override
	public final void stopSession(final String sessionId) {
		final CastSession manager = this.manager;
		if (CastSession.getApiClient(manager) != null) {
			final p1_2 apiClient = CastSession.getApiClient(manager);
			final TaskApiCall.Builder builder = TaskApiCall.builder();
			final com.google.android.gms.cast.m0_2 castApi = (com.google.android.gms.cast.m0_2) apiClient;
			final RemoteCall<CastClient, TaskCompletionSource> call = (client, source) ->
				castApi.H(sessionId, client, source);
			castApi.n(builder.run(call).setMethodKey(8409).build());
		}
	}

	@Override
	public final void joinApplication(final String applicationId, final String sessionId) {
		final CastSession manager = this.manager;
		if (CastSession.getApiClient(manager) != null) {
			final p1_2 apiClient = CastSession.getApiClient(manager);
			final TaskApiCall.Builder builder = TaskApiCall.builder();
			final com.google.android.gms.cast.m0_2 castApi = (com.google.android.gms.cast.m0_2) apiClient;
			// Uses an a0_2 instance instead of a lambda, passing null as its last argument.
			castApi.n(builder.run(new com.google.android.gms.cast.a0_2(castApi, applicationId, sessionId, null)).setMethodKey(8407).build()).c(new JoinApplicationCallback(this));
		}
	}
}
