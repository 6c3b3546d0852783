package com.pridalio.android.analytics.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns the JSON object indented for the log, or the text as it is when it is not an object.
     */
    public static String getPrettyJson(String json) {
        try {
            // Uses a two-space indent. A JSON array or malformed text throws here and comes back
            // unchanged.
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }
}
