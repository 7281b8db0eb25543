// Stands in for ShareSDK: a share target. No outside service is reached; a share is recorded in
// the message log (cn.sharesdk.framework.b.a.e) and reported to the listener.
package cn.sharesdk.framework;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import cn.sharesdk.framework.b.a.e;

public class Platform {
    public static final int ACTION_SHARE = 1;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Records the share as one JSON message and reports it, on the calling thread. The result
     * map holds the message's row id under "id".
     */
    public void share(ShareParams params) {
        try {
            JSONObject message = new JSONObject()
                    .put("platform", name)
                    .put("title", params.title)
                    .put("text", params.text)
                    .put("url", params.url)
                    .put("imagePath", params.imagePath);
            long id = e.a(context, message.toString(), System.currentTimeMillis());
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("id", id);
            // No path here ever calls onCancel, which ShareSDK calls when a share is cancelled.
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, result);
            }
        } catch (JSONException | RuntimeException ex) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, ex);
            }
        }
    }

    /**
     * Only four setters and no getters, since share reads the fields directly, whereas ShareSDK's
     * ShareParams also has getters and many more fields, such as an image URL or a title URL.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imagePath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
