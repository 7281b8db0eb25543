/*
 * Process-wide map from config key to string, filled at start-up and read later, for example by
 * ServerConfig.
 */
package app.lesson;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload bucket names and domains by key (e.g. "bucketname_attach", "bucketdomain_attach"),
 * set at start-up from AppConfig.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Map<String, String> values = new HashMap<String, String>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public synchronized void setDomain(String key, String domain) {
        // setDomain and setName write into the same map, so the key alone tells them apart; a
        // repeated key replaces the earlier value, and an unset key reads as null.
        values.put(key, domain);
    }

    public synchronized void setName(String key, String name) {
        values.put(key, name);
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }
}
