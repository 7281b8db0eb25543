// Stands in for the Qiniu Android SDK (old v6 API): upload callbacks, called on the upload thread.
package com.qiniu.rs;

public abstract class CallBack {
    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
