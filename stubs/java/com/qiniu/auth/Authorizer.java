// Stands in for the Qiniu Android SDK (old v6 API): holds the upload token IO.putFile sends.
package com.qiniu.auth;

public class Authorizer {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
