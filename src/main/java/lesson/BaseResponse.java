/*
 * Subclasses read their fields from the stored JSONObject, which is kept exactly as passed in.
 */
package lesson;

import org.json.JSONObject;

/** Base of responses parsed from a JSON object; keeps the object. */
public class BaseResponse {
    protected final JSONObject response;

    public BaseResponse(JSONObject response) {
        this.response = response;
    }
}
