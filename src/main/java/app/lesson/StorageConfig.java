/*
 * Hands out the lesson and image folder paths inside the app's files directory. The paths come
 * from one shared instance that is created on first use.
 */
package app.lesson;

import java.io.File;

/**
 * Where downloaded lessons (<lesson dir>/<lessonId>/) and saved images live, under the app's
 * files dir. Each folder is created when first asked for.
 */
public class StorageConfig {
    private static StorageConfig instance;

    public static synchronized StorageConfig getInstance() {
        if (instance == null) {
            instance = new StorageConfig();
        }
        return instance;
    }

    public String getLessonDir() {
        return dir("lessons");
    }

    public String getImageDir() {
        return dir("images");
    }

    private String dir(String name) {
        File dir = new File(AppContext.getContext().getFilesDir(), name);
        // This runs on every call. A folder that already exists is left as it is, and the path is
        // returned either way.
        dir.mkdirs();
        return dir.getPath();
    }
}
