/*
 * Gson model for a response that carries only a status block.
 */
package com.melnolin.ACRCloud;

public class ACRCloudResultStatus {
    public static final String TAG = ACRCloudResultMusic.class.getSimpleName();

    public ACRCloudResultCommonField.Status status;
}
