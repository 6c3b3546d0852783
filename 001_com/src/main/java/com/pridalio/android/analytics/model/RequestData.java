package com.pridalio.android.analytics.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * One queued request: its SQLite row id and its JSON body.
 */
public class RequestData {

    /**
     * Stays 0 until setId is called.
     */
    int mId;
    String mJsonData;

    /**
     * A request built this way has a null JSON body. The queue test expects such a request never
     * to reach the server.
     */
    public RequestData() {
    }

    /**
     * Creates a request whose body is the given map as JSON; nested maps become nested objects.
     */
    public static RequestData createWithMapData(Map<String, Object> mapData) {
        RequestData data = new RequestData();
        // For example, a map {event=install} gives the body {"event":"install"}.
        data.setJsonData(new JSONObject(mapData).toString());
        return data;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(String jsonData) {
        mJsonData = jsonData;
    }
}
