package connectivity;

/**
 * Rules for listening without a connection.
 */
public class ConnectivityChecks {
    /** How long a login allows offline listening. */
    private static final long OFFLINE_PERIOD_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** True when the account's offline setting (the name of its login state) is offline mode. */
    public static boolean isOffline(String offlineSetting) {
        return "OFFLINE".equals(offlineSetting);
    }

    /**
     * True when the last successful login (server time in seconds) lies more than seven days
     * back, or never happened, so offline listening needs a new login.
     */
    public static boolean isOfflineExpired(long lastLoginSeconds) {
        return System.currentTimeMillis() - lastLoginSeconds * 1000L > OFFLINE_PERIOD_MILLIS;
    }
}
