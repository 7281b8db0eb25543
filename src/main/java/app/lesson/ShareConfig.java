/*
 * Keeps one share icon resource id, URL and text in static fields, which set replaces together.
 * Before any call to set, the getters return 0 and empty strings.
 */
package app.lesson;

public class ShareConfig {
	private static int iconResId = 0;
    private static String shareUrl = "";
    private static String shareText = "";
	
	public static void set(int icon, String shareUrl, String text) {
		iconResId = icon;
		ShareConfig.shareUrl = shareUrl;
		shareText = text;
	}
	
	public static int getIconResId() {
		return iconResId;
	}
	public static String getShareUrl() {
		return shareUrl;
	}
	public static String getShareText() {
		return shareText;
	}
}
