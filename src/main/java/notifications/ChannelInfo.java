package notifications;

/**
 * A notification channel: its id and the name the user sees in the system settings.
 */
public class ChannelInfo {
    public final String id;
    public final String name;

    public ChannelInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
