/*
 * Turns ShareSDK share results into toasts. The success and error callbacks pack the outcome into
 * a Message and post it to a Handler on the constructing thread's Looper, and handleMessage then
 * shows the toast on that thread. In the Message, arg1 carries the outcome (1 success, 2 error),
 * arg2 the action and obj the platform. A cancelled share shows nothing, and any exception on
 * these paths is swallowed, so the toast is simply skipped.
 */
package com.liulishuo.block.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareCallback implements Handler.Callback, PlatformActionListener{
	private static final String TAG="ShareCallback";
	private Context mContext;
	private Handler mHandler;

	public ShareCallback(Context context){
		try{
			mHandler = new Handler(this);
			mContext = context;
		}catch(Error e){
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hash) {
		try{
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		try{
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = platform;
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try{
			switch(msg.arg1){
			case 1: {
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				break;
				}
			case 2:{
		          // The Wechat-specific message appears only when the simple class name of msg.obj
		          // equals one of these three names; any other name gets the generic failure
		          // toast.
		          String name = msg.obj.getClass().getSimpleName();
		          if ("WechatClientNotExistException".equals(name) || "WechatTimelineNotSupportedException".equals(name) || "WechatFavoriteNotSupportedException".equals(name))
		          {
		        	  Toast.makeText(mContext, "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT).show();;
		          } else {
		        	  Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
		          }
				break;
				}
			}
		}catch(Exception e){
		}
		
		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}
	
}
