package com.melnolin.service;

/**
 * Kinds of error passed to MediaPlayerListener.onError, covering playback, play limits, login,
 * network and Chromecast conditions.
 */
public enum PlayerErrorType {
    Media_Player_Error,
    Need_Online_Play_Song,
    Exceed_Today_Count,
    Exceed_Every_Three_Song,
    Duplicate_Login,
    Network_Exception,
    Chromecast_Notice_Limit_Song_Size,
    Chromecast_Double_Control,
    Chromecast_Error_Phone_Disconnected,
    Chromecast_Duplicate_Login;
}
