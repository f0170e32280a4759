package com.melnolin.service;

/**
 * Player lifecycle states reported through onStateChanged.
 */
public enum PlayerState {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PAUSED,
    PLAYBACK_COMPLETED,
    ERROR,
    END;
}
