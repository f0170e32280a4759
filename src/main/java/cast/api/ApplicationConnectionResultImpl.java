/*
 * Carries the five values of an application connection result in final fields set once by the
 * constructor and hands them back through the Cast.ApplicationConnectionResult methods: L returns
 * status, E the metadata, j the session id, O the application status string and a the launched
 * flag. Its last four constructor parameters line up in order with the arguments of
 * CastDeviceControllerListener.onApplicationLaunched.
 */
package cast.api;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.Status;

public final class ApplicationConnectionResultImpl
        implements Cast.ApplicationConnectionResult {

    private final Status status;
    private final ApplicationMetadata applicationMetadata;
    private final String sessionId;
    private final String applicationStatus;
    private final boolean wasLaunched;

    public ApplicationConnectionResultImpl(Status status, ApplicationMetadata applicationMetadata, String sessionId, String applicationStatus, boolean wasLaunched) {
        this.status = status;
        this.applicationMetadata = applicationMetadata;
        this.sessionId = sessionId;
        this.applicationStatus = applicationStatus;
        this.wasLaunched = wasLaunched;
    }

    @Override
    public final Status L() {
        return status;
    }

    @Override
    public final ApplicationMetadata E() {
        return applicationMetadata;
    }

    @Override
    public final String j() {
        return sessionId;
    }

    @Override
    public final String O() {
        return applicationStatus;
    }

    @Override
    public final boolean a() {
        return wasLaunched;
    }
}
