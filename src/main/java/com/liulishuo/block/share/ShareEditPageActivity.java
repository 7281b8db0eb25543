/*
 * Shows an editable preview of a share before it is sent. start packs the ShareContent, the
 * channel's int code and an optional analytics map into Intent extras, and onCreate reads them
 * back, fills the text box and image and sets the header title. Tapping the share text copies the
 * edited text into the ShareContent, logs an event when a map was given, hands off to ShareHelper
 * and closes the page.
 */
package com.liulishuo.block.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;
import com.liulishuo.block.uicontrol.widget.HeadView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.lesson.EventTracker;
import app.lesson.ShareConfig;
import app.lesson.ShareHelper;
import app.lesson.ImageLoader;

public class ShareEditPageActivity extends SubscriptionBaseFragmentActivity {
	private EditText shareEditText;
	private TextView shareTextView;
	private ShareContent shareContent;
	private ShareChannel shareChannel = ShareChannel.PL_FRIENDS;
	private Bitmap mBitmap = null;
	private Map<String,String> analyticsParams=null;

	private ImageView shareImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blockshare_editpage);
		shareEditText = (EditText) findViewById(R.id.share_content_text);
		shareTextView = (TextView) findViewById(R.id.share_text);
		shareImageView = (ImageView) findViewById(R.id.capture_image);

        shareContent = (ShareContent) activity.getIntent().getSerializableExtra("share_content");
        // A missing extra falls back to code 3, PL_QQZONE. For example, start with PL_WEIBO stores
        // 0, valueOf(0) gives PL_WEIBO, and the title becomes 分享到微博.
        shareChannel=ShareChannel.valueOf(activity.getIntent().getIntExtra("share_channel", ShareChannel.PL_QQZONE.toInt()));
        // Null when the caller passed no map, which skips event tracking on share.
        analyticsParams=(HashMap<String,String>)activity.getIntent().getSerializableExtra("share_map");
		
		// 设置分享文字
		shareEditText.setText(shareContent.getCommonShareText());
		// 设置分享图片
		if(!TextUtils.isEmpty(shareContent.getImagePath())){
			// A path starting with http loads through ImageLoader with ShareConfig's icon
			// resource. Any other non-empty path is read as a local file, and a null bitmap leaves
			// the view blank instead of hidden.
			if(shareContent.getImagePath().startsWith("http")){
				ImageLoader.getInstance().displayImage(shareImageView, shareContent.getImagePath(), ShareConfig.getIconResId());
			}else{
				mBitmap=loadBitmap(shareContent.getImagePath());
				shareImageView.setImageBitmap(mBitmap);
			}
		}else{
			shareImageView.setVisibility(View.GONE);
		}
		
		HeadView headView = (HeadView) findViewById(R.id.head_view);
		headView.setOnListener(new HeadView.BackListener() {

			@Override
			public void onBackClick(View view) {
				try{
					InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(shareEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(shareEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){
					e.printStackTrace();
				}
				finish();
			}
		});
		// Only Weibo and QQ Zone set a title here; PL_CIRCLE and PL_FRIENDS keep the header's
		// existing title.
		switch (shareChannel) {
		case PL_WEIBO:
			headView.setTitle("分享到微博");
			break;
		case PL_QQZONE:
			headView.setTitle("分享到QQ空间");
			break;
		}
		
		shareTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(analyticsParams!=null){
					EventTracker.trackEvent(activity, "click_final_share", analyticsParams);
				}
					// The edited text replaces commonShareText on the same object that ShareHelper
					// sends.
					shareContent.setCommonShareText(shareEditText.getText().toString());
					ShareHelper.share(activity, shareContent, shareChannel);
					finish();
				try{
					InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(shareEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(shareEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.trackPage(activity,"share","edit");
	}
	/**
	 * Decodes the whole file into memory and closes the stream via try-with-resources. An
	 * unreadable file or undecodable data yields null.
	 */
	private Bitmap loadBitmap(String path){
		Bitmap image=null;
		try (FileInputStream inputStream = new FileInputStream(path)) {
			image = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	/**
	 * 打开分享编辑页
	 * @param analyticsMap  埋点所用的参数对
	 */
	public static void start(Context context, ShareContent shareContent, ShareChannel shareChannel,Map<String,String> analyticsMap) {
		Intent intent = new Intent(context, ShareEditPageActivity.class);
        // SINGLE_TOP reuses this activity when it is already at the top of the task instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("share_content",shareContent);
        intent.putExtra("share_channel",shareChannel.toInt());
        // The cast requires a serializable Map such as HashMap or null, because onCreate casts the
        // extra back to HashMap.
        intent.putExtra("share_map", (Serializable)analyticsMap);
        context.startActivity(intent);
    }
}
