package com.pelravo.disciple;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Client of the Disciple API at the system property disciple.api.url (default
 * http://localhost:8088/). Calls block, so they run off the main thread.
 */
public class DiscipleAPIClient {

    private final APIRequest mRequest = new APIRequest(System.getProperty("disciple.api.url", APIRequest.DEFAULT_BASE_URL));

    /**
     * Registers this device with the purchase JSON and returns the API token the purchase earns.
     */
    public String registerDevice(String purchaseJson) throws IOException, JSONException {
        return new JSONObject(mRequest.send("POST", "disciple/devices", null, purchaseJson)).getString("token");
    }

    public String getVideoURL(String token, String videoId) throws IOException, JSONException {
        return new JSONObject(mRequest.send("GET", "disciple/videos/" + Uri.encode(videoId), token, null)).getString("url");
    }
}
