/*
 * Immutable bundle of the server URL, API key, schema version and table handler, set once in the
 * constructor and read through getters.
 */
package lesson;

/**
 * The server and database settings handed to AppContext.set.
 */
public class ApiConfig {
    private final String serverUrl;
    private final String apiKey;
    private final int version;
    /**
     * The handler owns table creation and upgrades; the getter returns the same instance the
     * constructor received.
     */
    private final DatabaseHandler databaseHandler;

    /**
     * version is the database schema version; the handler creates and upgrades the tables.
     */
    public ApiConfig(String serverUrl, String apiKey, int version, DatabaseHandler databaseHandler) {
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
        this.version = version;
        this.databaseHandler = databaseHandler;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getVersion() {
        return version;
    }

    public DatabaseHandler getDatabaseHandler() {
        return databaseHandler;
    }
}
