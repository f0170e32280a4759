/*
 * Wraps the ACRCloud SDK client for remote recognition. The constructor only builds the config,
 * with the listener, context, host, keys and remote mode. initClient makes the model directory,
 * replaces any earlier client, then initializes it and starts recognizing. Results reach the
 * listener given to the constructor, and release frees the client.
 */
package com.melnolin.ACRCloud;

import android.content.Context;

import com.acrcloud.rec.sdk.ACRCloudClient;
import com.acrcloud.rec.sdk.ACRCloudConfig;
import com.acrcloud.rec.sdk.IACRCloudListener;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.File;

public class ACRCloudRecognizer {

    private ACRCloudClient client = null;
    private ACRCloudConfig config = null;
    private Context context = null;

    public ACRCloudRecognizer(Context context, IACRCloudListener recognitionCallback) {
        this.context = context;
        this.config = new ACRCloudConfig();
        this.config.acrcloudListener = recognitionCallback;
        this.config.context = this.context;
        this.config.host = "ap-southeast-1.api.acrcloud.com";
        this.config.accessKey = "YOUR_ACCESS_KEY";
        this.config.accessSecret = "YOUR_ACCESS_SECRET";
        this.config.reqMode = ACRCloudConfig.ACRCloudRecMode.REC_MODE_REMOTE;
    }

    public void release() {
        if (client != null) {
            client.release();
            // Nulling the field makes a second release a no-op and keeps initClient from
            // cancelling a released client.
            client = null;
        }
    }

    public boolean initClient() {
        // If this directory can't be created, initClient returns false before any client is built.
        String path = MelnolinFileUtility.getRootDirPathUserSelect(context) + "/acrcloud/model";

        File fp = new File(path);
        if (!fp.exists()) {
            if (!fp.mkdirs()) {
                return false;
            }
        }

        // An earlier client is cancelled and released first, so calling initClient again doesn't
        // leave two sessions running.
        if (client != null) {
            client.cancel();
            client.release();
        }
        client = new ACRCloudClient();

        boolean initState = client.initWithConfig(config);

        if (!initState) {
            return false;
        }

        return client.startRecognize();
    }
}
