package com.pridalio.android.analytics.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The analytics settings, read once from settings.properties shipped beside this class.
 */
public class Settings {

    /**
     * Built lazily on the first getInstance call.
     */
    static Settings sInstance = null;

    Properties mProperties = new Properties();

    /**
     * Synchronized so two threads calling first at the same time still build one instance; the
     * file is read on that first call only.
     */
    public static synchronized Settings getInstance() {
        if (sInstance == null) {
            sInstance = new Settings();
        }
        return sInstance;
    }

    private Settings() {
        InputStream in = Settings.class.getResourceAsStream("settings.properties");
        try {
            mProperties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("settings.properties is unreadable", e);
        }
    }

    public String getObjectForKey(String key) {
        // Returns null when the key is not in the file.
        return mProperties.getProperty(key);
    }
}
