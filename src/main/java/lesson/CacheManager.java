/*
 * Deletes leftover files. start removes folders whose names end in ".tmp" from the lesson folder,
 * refresh wipes the image folder, and both rely on delete for the recursive removal.
 */
package lesson;

import java.io.File;

import app.lesson.StorageConfig;

/**
 * Clears files the app leaves behind on the device.
 */
public class CacheManager {
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Removes lesson downloads that an earlier run left unfinished (DownloadManager's "*.tmp" folders).
     */
    public void start() {
        File[] dirs = new File(StorageConfig.getInstance().getLessonDir()).listFiles();
        for (File dir : dirs) {
            if (dir.getName().endsWith(".tmp")) {
                delete(dir);
            }
        }
    }

    /**
     * Removes the result-page pictures saved for sharing, which are not needed once shared.
     */
    public void refresh() {
        // The image folder itself is removed as well, not just its contents.
        delete(new File(StorageConfig.getInstance().getImageDir()));
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File file) {
        // listFiles returns null for a plain file, so the loop is skipped and only the file itself
        // is removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete only removes a folder once it is empty.
        file.delete();
    }
}
