// Stands in for the Qiniu Android SDK (old v6 API): the outcome of a successful upload.
package com.qiniu.rs;

public class UploadCallRet extends CallRet {
    public UploadCallRet(int statusCode) {
        // Keeps only the status, with none of the key or hash that Qiniu's UploadCallRet gives.
        super(statusCode, null);
    }
}
