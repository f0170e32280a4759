/*
 * Gives a GoogleApi client for one static Api named "CastApi.API", built from CastClientBuilder
 * and a ClientKey, with no options and default settings.
 */
package cast.api;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class CastApi extends GoogleApi<Api.ApiOptions.NoOptions> {

    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder BUILDER = new CastClientBuilder();

    /**
     * Static fields initialize in textual order, so BUILDER and CLIENT_KEY must stay declared
     * above API or it would be built with nulls.
     */
    private static final Api API = new Api<>("CastApi.API", BUILDER, CLIENT_KEY);

    public CastApi(Context context) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, Settings.DEFAULT_SETTINGS);
    }
}
