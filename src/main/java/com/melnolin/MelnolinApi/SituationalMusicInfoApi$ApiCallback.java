package com.melnolin.MelnolinApi;

/**
 * This declares no methods and serves only as a type.
 */
public interface SituationalMusicInfoApi$ApiCallback {
}
