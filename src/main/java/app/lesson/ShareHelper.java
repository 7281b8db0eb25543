/*
 * Builds ShareSDK share parameters from a ShareContent and starts the share on the platform chosen
 * for the channel. Only the two WeChat channels use the WeChat title and text; every other channel
 * uses the site as its title and the common text. The user sees the outcome only through the
 * ShareCallback listener, which is attached just before share is called.
 */
package app.lesson;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.block.share.ShareCallback;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a ShareContent on one channel through ShareSDK; ShareCallback toasts the outcome.
 * WeChat channels take the WeChat title and text, the others the common text. An empty URL or
 * text falls back to ShareConfig's.
 */
public class ShareHelper {

    public static void share(Context context, ShareContent content, ShareChannel channel) {
        // Only these two channels count as WeChat. Weibo and every other channel fall through to
        // the common text and the site title.
        boolean wechat = channel == ShareChannel.PL_FRIENDS || channel == ShareChannel.PL_CIRCLE;
        String text = wechat ? content.getWechatShareText() : content.getCommonShareText();

        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(wechat ? content.getWeixinTitle() : content.getSite());
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one falls
        // back to ShareConfig. The URL on the next line follows the same rule.
        params.setText(TextUtils.isEmpty(text) ? ShareConfig.getShareText() : text);
        params.setUrl(TextUtils.isEmpty(content.getShareUrl()) ? ShareConfig.getShareUrl() : content.getShareUrl());
        params.setImagePath(content.getImagePath());

        Platform platform = ShareSDK.getPlatform(context, platformName(channel));
        // The listener is set before share, so it is already in place when the share action
        // reports back.
        platform.setPlatformActionListener(new ShareCallback(context));
        platform.share(params);
    }

    /** The ShareSDK platform name of a channel. */
    private static String platformName(ShareChannel channel) {
        // Every channel not named in a case maps to QZone. A new ShareChannel value will therefore
        // share there unless a case is added for it.
        switch (channel) {
        case PL_WEIBO:
            return "SinaWeibo";
        case PL_CIRCLE:
            return "WechatMoments";
        case PL_FRIENDS:
            return "Wechat";
        default:
            return "QZone";
        }
    }
}
