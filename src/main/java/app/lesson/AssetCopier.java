/*
 * Writes bundled assets or content-provider data to local files, all of them through one
 * stream-copy helper. Asset folders are copied recursively. Content is copied to a new temporary
 * file in the cache dir whose path is returned.
 */
package app.lesson;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies bundled assets or content-provider data to local files. */
public class AssetCopier {

    /** Copies the asset folder assetDir, with its subfolders, into destDir. */
    public static void copy(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        // The destination folder, with any missing parents, exists before files are written into
        // it.
        new File(destDir).mkdirs();
        for (String name : assets.list(assetDir)) {
            String path = assetDir + "/" + name;
            String dest = destDir + File.separator + name;
            // An entry that lists children is taken as a folder and copied by recursion; any other
            // entry is opened as a file.
            if (assets.list(path).length > 0) {
                copy(context, path, dest);
            } else {
                write(assets.open(path), new File(dest));
            }
        }
    }

    /** Copies the content at uri to a new file in the app's cache dir and returns its path. */
    public static String copy(Uri uri, ContentResolver resolver) throws IOException {
        // createTempFile with a null suffix gives a unique name starting "content" and ending
        // ".tmp".
        File file = File.createTempFile("content", null, AppContext.getContext().getCacheDir());
        write(resolver.openInputStream(uri), file);
        return file.getPath();
    }

    private static void write(InputStream in, File file) throws IOException {
        // Both streams are closed even when read or write throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
