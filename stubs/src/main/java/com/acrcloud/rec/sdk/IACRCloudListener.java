package com.acrcloud.rec.sdk;

/**
 * Stand-in for the result listener of the ACRCloud Android SDK (a vendor download, on no
 * registry): the recognition result as JSON, and the input volume while it listens.
 */
public interface IACRCloudListener {

    void onResult(String result);

    void onVolumeChanged(double volume);
}
