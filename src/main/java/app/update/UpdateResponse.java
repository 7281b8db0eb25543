/*
 * Reduces a JSON reply, also passed to BaseResponse, to pass or fail from its status or success
 * field.
 */
package app.update;

import lesson.BaseResponse;

import org.json.JSONObject;

public class UpdateResponse extends BaseResponse {
    public enum Status {
        SUCCESS,
        FAIL
    }
    public Status status;
    public UpdateResponse(JSONObject response) {
        super(response);
        // "ok" in either field, in any case, succeeds; absent fields fail.
        if ("ok".equalsIgnoreCase(response.optString("status")) || "ok".equalsIgnoreCase(response.optString("success"))) {
            status = Status.SUCCESS;
        } else {
            status = Status.FAIL;
        }
    }
}
