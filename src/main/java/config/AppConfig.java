package config;

import com.tordenia.utility.PrefsStore;

/**
 * The app's own settings, kept for every user alike (per-user keys carry the uid in the key):
 * device and install ids, the storage folder, the login start-up switch, lyric text size.
 */
public class AppConfig extends PrefsStore {
    private static AppConfig instance;

    @Override
    public String getPrefName() {
        return "app_config";
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
    }
}
