package com.pelravo.disciple;

import com.pelravo.disciple.devotionals.Devotional;
import com.pelravo.disciple.devotionals.DevotionalsPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Client of the FICM UK site's devotionals API at the system property ficmuk.api.url (default
 * http://localhost:8088/). Calls block, so they run off the main thread.
 */
public class FICMUKAPIClient {

    private final APIRequest mRequest = new APIRequest(System.getProperty("ficmuk.api.url", APIRequest.DEFAULT_BASE_URL));

    /**
     * Ids of every devotional the site still has.
     */
    public int[] getDevotionalIds() throws IOException, JSONException {
        JSONArray array = new JSONArray(mRequest.send("GET", "ficmuk/devotionals/ids", null, null));
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getInt(i);
        }
        return ids;
    }

    /**
     * Page (from 1) of the devotionals changed since delta.
     */
    public DevotionalsPage getDevotionals(int delta, int page) throws IOException, JSONException, ParseException {
        JSONObject json = new JSONObject(mRequest.send("GET", "ficmuk/devotionals?delta=" + delta + "&page=" + page, null, null));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray posts = json.getJSONArray("posts");
        List<Devotional> devotionals = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            devotionals.add(new Devotional(post.getInt("id"), post.getString("title"), post.getString("body"),
                    dateFormat.parse(post.getString("date")), post.getString("url")));
        }
        return new DevotionalsPage(json.getInt("total"), json.getInt("page"), json.getInt("per_page"), json.getInt("delta"), devotionals);
    }
}
