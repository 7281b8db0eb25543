package app.lesson;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.qiniu.api.APIService;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Uploads files through the Qiniu client and turns its callbacks into a blocking call and an Rx
 * call. Upload tokens are cached per bucket for the current day.
 */
public class QiniuUploader {

	/**
	 * Keyed by bucket name. Each entry's name is the date (yyyyMMdd) it was fetched on, and its
	 * value is the token.
	 */
	static private HashMap<String, CacheEntry> tokenCache = new HashMap<String, CacheEntry>();
	/**
	 * Mutable holder, so the anonymous listener can set the result that the enclosing method
	 * returns.
	 */
	static class UploadResult {
		public boolean success = false;
	};
	static public boolean uploadFile(Context context, String filePath, String key, String bucketName, boolean nocache) {
		Uri fileUri = Uri.fromFile(new File(filePath));
		return uploadFile(context, fileUri, key, bucketName, nocache);
	}

    /**
     * Blocks the calling thread until the upload reports success or failure. Returns false if
     * fetching the token or starting the upload throws. With nocache set, a fresh token is fetched
     * and the cache is never read or written.
     */
    static public boolean uploadFile(final Context context, final Uri fileUri, final String key, final String bucketName, final boolean nocache) {
		final UploadResult uploadResult = new UploadResult();
		try {
			String uploadToken = null;
			if (nocache) {
				uploadToken = APIManager.Instance.getService(APIService.class).getUpLoadToken(bucketName, key).getUploadToken();
			}
			else {
				// cached tokens are only reused on the same day
				String today = DateFormat.format("yyyyMMdd", new Date()).toString();
				CacheEntry cacheEntry = tokenCache.get(bucketName);
				if (cacheEntry != null && cacheEntry.getName().compareTo(today) == 0) {
					uploadToken = cacheEntry.getValue();
				}
				else {
					uploadToken = APIManager.Instance.getService(APIService.class).getUpLoadToken(bucketName).getUploadToken();
					if (cacheEntry != null) {
						tokenCache.remove(cacheEntry);
					}
					cacheEntry = new CacheEntry(today, uploadToken);
					tokenCache.put(bucketName, cacheEntry);
				}
			}
			// Both callbacks complete the deferred, so await also returns after a failed upload.
			final Deferred<Void, Throwable, Void> deferred = new DeferredImpl<Void, Throwable, Void>();
			doUpload(context, fileUri, uploadToken, key, bucketName, nocache, new UploadListener() {

                @Override
                public void onSuccess() {
                    uploadResult.success = true;
                    deferred.complete(null);
                }

                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onFailure(Throwable ex) {
                    uploadResult.success = false;
                    deferred.complete(null);
                }

            });
			// block until the upload callback has completed
			Promise<Void, Throwable, Void> promise = deferred.getPromise();
			promise.await();
		}
		catch (Exception ex) {
			uploadResult.success = false;
		}
		return uploadResult.success;
	}
	
	/**
	 * Emits the key once and completes on success, or errors with a Throwable whose message is the key. The
	 * upload runs on the subscribing thread; observeOn only moves the notifications to the io
	 * scheduler.
	 */
	static public Observable<String> uploadObservable(final Context context, final String filePath, final String key, final String bucketName, final boolean nocache) {
		return Observable.create(new Observable.OnSubscribe<String>() {
				@Override
				public void call(Subscriber<? super String> subscriber) {
					if (uploadFile(context, filePath, key, bucketName, nocache)) {
						subscriber.onNext(key);
						subscriber.onCompleted();
					}
					else {
						subscriber.onError(new Throwable(key));
					}
				}
		})
		.observeOn(Schedulers.io());
	}
	
	static private void doUpload(final Context context, final Uri fileUri, final String uploadToken, String key, final String bucketName, final boolean nocache, final UploadListener listener) {
		PutExtra extra = new PutExtra();
  		extra.checkCrc = 1;
		extra.params.put("x:arg", "value");
		
		Authorizer authorizer = new Authorizer();
		authorizer.setUploadToken(uploadToken);
		
		IO.putFile(
                context, 			// Context
                authorizer, 		// Authorizer
                key, 				// Key
                fileUri, 			// Uri
                extra, 				// PutExtra
                new CallBack() { 	// CallBack

            @Override
            public void onProcess(long currentLen, long totalLen) {
                if (listener != null) {
                    listener.onProcess(currentLen, totalLen);
                }
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(CallRet callRet) {
                // A 401 drops this bucket's cached token, so the next cached call fetches a
                // new one. Uploads made with nocache never touched the cache.
                if (!nocache) {
                    if (callRet.getStatusCode() == 401) {
                        tokenCache.remove(bucketName);
                    }
                }
                if (listener != null) {
                    listener.onFailure(callRet.getException());
                }
            }
        });

    }

}
