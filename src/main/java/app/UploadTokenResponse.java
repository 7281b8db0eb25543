/*
 * A single-field holder whose uploadToken has only a getter.
 */
package app;

/**
 * The answer of POST /qiniu/upload: a token that allows one upload to the bucket.
 */
public class UploadTokenResponse {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }
}
