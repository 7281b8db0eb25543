// Stands in for ShareSDK: the entry point that hands out platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
