/*
 * Holds only an empty ApiCallback interface, with no other members or behavior.
 */
package com.melnolin.MelnolinApi;

public class SituationalMusicInfoApi {

    public interface ApiCallback {
    }
}
