/*
 * Builds the share dialog: one tappable row per ShareChannel. Before the dialog is built it writes
 * the share URL into the content's texts, changing the content object itself. A tap dismisses the
 * dialog first. Weibo and QQ Zone then open the edit page with the content and log map; other
 * channels log "click_final_share" when a map was given and share through ShareHelper.
 */
package app.lesson;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.share.ShareEditPageActivity;
import com.liulishuo.block.share.model.ShareActDialog;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Map;

/**
 * The channel chooser of a result share. Weibo and QQ Zone open the edit page; the WeChat
 * channels share at once.
 */
public class ShareDialog {
    private static final String URL_MARKER = ">>>{url}";

    /**
     * The share texts' ">>>{url}" marker is replaced by the share URL. shareActDialog and
     * userSentences describe the result for a server-side share page, which this app's server
     * does not offer, so they are not used.
     */
    public static Dialog create(final Context context, final ShareContent content, ShareActDialog shareActDialog,
                                ArrayList<UserSentence> userSentences, final Map<String, String> logParamMap) {
        // An empty share URL on the content falls back to the configured one.
        String url = content.getShareUrl().length() > 0 ? content.getShareUrl() : ShareConfig.getShareUrl();
        // A text ending in the marker ends instead in a space and the URL; since the content is
        // changed in place, a second create on it finds no marker left.
        content.setCommonShareText(content.getCommonShareText().replace(URL_MARKER, " " + url));
        content.setWechatShareText(content.getWechatShareText().replace(URL_MARKER, " " + url));
        // Titles lose the marker and get no URL.
        content.setWeixinTitle(content.getWeixinTitle().replace(URL_MARKER, ""));

        final Dialog dialog = new Dialog(context);
        dialog.setTitle("分享到");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at a density of 2, every side gets 32 pixels of padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (final ShareChannel channel : ShareChannel.values()) {
            TextView item = new TextView(context);
            item.setText(label(channel));
            item.setTextSize(18);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog is gone before another screen opens.
                    dialog.dismiss();
                    if (channel == ShareChannel.PL_WEIBO || channel == ShareChannel.PL_QQZONE) {
                        ShareEditPageActivity.start(context, content, channel, logParamMap);
                    } else {
                        // For the edit-page channels the log map goes to that page instead of
                        // being logged here.
                        if (logParamMap != null) {
                            EventTracker.trackEvent(context, "click_final_share", logParamMap);
                        }
                        ShareHelper.share(context, content, channel);
                    }
                }
            });
            list.addView(item);
        }
        dialog.setContentView(list);
        return dialog;
    }

    private static String label(ShareChannel channel) {
        switch (channel) {
        case PL_WEIBO:
            return "新浪微博";
        case PL_CIRCLE:
            return "微信朋友圈";
        case PL_FRIENDS:
            return "微信好友";
        default:
            return "QQ空间";
        }
    }
}
