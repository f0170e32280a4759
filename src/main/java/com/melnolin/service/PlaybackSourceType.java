/*
 * Three playback source kinds: none, station, or offline.
 */
package com.melnolin.service;

public enum PlaybackSourceType {
    NONE, STATION, OFFLINE
}
