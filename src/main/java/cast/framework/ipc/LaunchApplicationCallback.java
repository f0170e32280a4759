/*
 * Completion listener for a launch request: when the task finishes, it passes the task to
 * CastSession.handleApplicationResult with the owner's CastSession and the label
 * launchApplication.
 */
package cast.framework.ipc;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LaunchApplicationCallback implements OnCompleteListener {

	public final SessionManagerCallbacks owner;

	public LaunchApplicationCallback(final SessionManagerCallbacks returner) {
		super();
		this.owner = returner;
	}

	@Override
	public final void onComplete(final Task task) {
		CastSession.handleApplicationResult(this.owner.manager, "launchApplication", task);
	}

}
