package notifications;

/**
 * The channels of the player's notifications.
 */
public class NotificationChannels {
    /** The now-playing notification and the player service's foreground notices. */
    public static final ChannelInfo PLAYBACK = new ChannelInfo("melnolin_playback", "音樂播放");
}
