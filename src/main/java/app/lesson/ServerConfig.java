/*
 * Gives the upload host by reading the "bucketdomain_attach" key from ConfigManager, null until
 * start-up has set it.
 */
package app.lesson;

/**
 * The host that serves uploaded files: the attachment bucket's domain.
 */
public class ServerConfig {
    private static ServerConfig instance;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public String getHost() {
        return ConfigManager.getInstance().getString("bucketdomain_attach");
    }
}
