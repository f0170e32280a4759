package com.acrcloud.rec.sdk;

import android.content.Context;

/**
 * Stand-in for ACRCloudConfig of the ACRCloud Android SDK (a vendor download, on no registry):
 * what an ACRCloudClient needs. The host and keys name the recognition service, which is not
 * rebuilt and so never asked.
 */
public class ACRCloudConfig {

    public enum ACRCloudRecMode {
        REC_MODE_REMOTE
    }

    public ACRCloudRecMode reqMode;
    public IACRCloudListener acrcloudListener;
    public Context context;
    public String host;
    public String accessKey;
    public String accessSecret;
}
