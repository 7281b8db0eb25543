/*
 * Loads key-value settings from a properties file in the assets on the first getInstance call and
 * serves them through one getter per key. Loading needs AppContext's context to be set already. A
 * missing file becomes an IllegalStateException thrown out of getInstance. Getters return null for
 * any key the file lacks.
 */
package lesson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.lesson.AppContext;

/**
 * The app's settings, read once from assets/config.properties.
 */
public class AppConfig {
    private static AppConfig instance;
    private final Properties props = new Properties();

    private AppConfig() {
        // try-with-resources closes the asset stream whether or not load succeeds.
        try (InputStream in = AppContext.getContext().getAssets().open("config.properties")) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/config.properties is missing", e);
        }
    }

    /**
     * synchronized so two threads cannot both see null and load the file twice. A load that throws
     * leaves instance null, so a later call tries again.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getAppId() {
        return props.getProperty("app_id");
    }

    public boolean isDebug() {
        // parseBoolean is true only for "true", in any letter case. An absent key gives null,
        // which parses to false.
        return Boolean.parseBoolean(props.getProperty("debug"));
    }

    public String getBaseUrl() {
        return props.getProperty("base_url");
    }

    public String getUsername() {
        return props.getProperty("username");
    }

    public String getToken() {
        return props.getProperty("token");
    }

    public String getDeviceId() {
        return props.getProperty("device_id");
    }

    public String getServerUrl() {
        return props.getProperty("server_url");
    }

    public String getApiKey() {
        return props.getProperty("api_key");
    }

    public String getBucketDomainAttach() {
        return props.getProperty("bucket_domain_attach");
    }

    public String getBucketDomainAudio() {
        return props.getProperty("bucket_domain_audio");
    }

    public String getBucketNameAttach() {
        return props.getProperty("bucket_name_attach");
    }

    public String getBucketNameAudio() {
        return props.getProperty("bucket_name_audio");
    }

    public String getShareUrl() {
        return props.getProperty("share_url");
    }

    public String getAnalyticsKey() {
        return props.getProperty("analytics_key");
    }

    public String getAnalyticsSecret() {
        return props.getProperty("analytics_secret");
    }

    public String getAnalyticsChannel() {
        return props.getProperty("analytics_channel");
    }

    /**
     * The folder the bundled sound effects are copied to: files dir + "/" + data_path.
     */
    public String getDataPath() {
        // The path is built fresh on each call from the current files dir: "/files" plus "/" plus
        // "audio" gives "/files/audio". An absent key makes the path end in "/null".
        return AppContext.getContext().getFilesDir() + "/" + props.getProperty("data_path");
    }
}
