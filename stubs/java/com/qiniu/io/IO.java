// Stands in for the Qiniu Android SDK (old v6 API): uploads a file to the server named by
// upload_url in the app's assets/config.properties.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class IO {
    private static final int CHUNK = 8192;

    /**
     * Sends the file as PUT upload_url/key with the token on a new thread, reporting progress
     * while writing and then success (2xx) or failure, all on that thread.
     */
    public static void putFile(final Context context, final Authorizer auth, final String key, final Uri uri,
                               PutExtra extra, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                CallRet ret;
                try {
                    Properties config = new Properties();
                    InputStream in = context.getAssets().open("config.properties");
                    config.load(in);
                    in.close();
                    byte[] data = read(context, uri);

                    // The file goes as a raw PUT to upload_url plus the key, with the token in an
                    // Authorization header, whereas the Qiniu SDK posts a multipart form to
                    // Qiniu's upload host, carrying the token and key as form fields.
                    HttpURLConnection conn = (HttpURLConnection) new URL(config.getProperty("upload_url") + "/" + key).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Authorization", "UpToken " + auth.getUploadToken());
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    for (int off = 0; off < data.length; off += CHUNK) {
                        int len = Math.min(CHUNK, data.length - off);
                        out.write(data, off, len);
                        callBack.onProcess(off + len, data.length);
                    }
                    out.close();
                    status = conn.getResponseCode();
                    conn.disconnect();
                    ret = status / 100 == 2 ? new UploadCallRet(status)
                            : new CallRet(status, new IOException("upload of " + key + " failed: HTTP " + status));
                } catch (IOException ex) {
                    ret = new CallRet(status, ex);
                }
                if (ret instanceof UploadCallRet) {
                    callBack.onSuccess((UploadCallRet) ret);
                } else {
                    callBack.onFailure(ret);
                }
            }
        }).start();
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[CHUNK];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
