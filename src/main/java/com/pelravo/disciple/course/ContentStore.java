/*
 * Reads the bundled Content.json asset and turns its sessions, extras and truth encounter lists
 * into model objects. loadJSON reads the asset once per ContentStore and keeps the text, but every
 * getter parses it again and builds fresh objects on each call. Lookups by id walk the parsed
 * lists and return the first match or null. Missing keys or wrong value types surface as
 * JSONException from org.json and asset read failures as IOException, and both are passed to the
 * caller.
 */
package com.pelravo.disciple.course;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelravo.disciple.truthencounterlists.TruthEncounterList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentStore {
    private static final String JSON_FILE_NAME = "Content.json";

    private Context mContext;
    /**
     * Cached file text; null until the first loadJSON call.
     */
    private String mJSON;

    public ContentStore(Context context) {
        mContext = context;
    }

    /**
     * Keeps the order of getSessions and drops entries whose isIntroduction() is true.
     */
    public List<Session> getSessionsWithoutIntroduction() throws IOException, JSONException {
        List<Session> result = new ArrayList<>();

        for (Session session : getSessions()) {
            if (!session.isIntroduction()) {
                result.add(session);
            }
        }

        return result;
    }

    public List<Session> getSessions() throws IOException, JSONException {
        String json = loadJSON();

        JSONObject root = new JSONObject(json);
        JSONArray sessions = root.getJSONArray("sessions");

        List<Session> result = new ArrayList<>();

        // Each session needs index, number, title, paywall, video_id and a nuggets array; one
        // missing key aborts the whole parse.
        for (int i=0; i<sessions.length(); i++) {
            JSONObject sessionJSON = sessions.getJSONObject(i);

            int index = sessionJSON.getInt("index");
            int number = sessionJSON.getInt("number");
            String title = sessionJSON.getString("title");
            boolean paywall = sessionJSON.getBoolean("paywall");
            String videoId = sessionJSON.getString("video_id");

            ArrayList<Nugget> list = new ArrayList<>();
            JSONArray nuggets = sessionJSON.getJSONArray("nuggets");

            for (int j=0; j<nuggets.length(); j++) {
                JSONObject nuggetJSON = nuggets.getJSONObject(j);

                int id = nuggetJSON.getInt("id");
                String nuggetTitle = nuggetJSON.getString("title");
                String content = nuggetJSON.getString("content");

                list.add(new Nugget(id, nuggetTitle, content));
            }

            // Nuggets keep their order from the JSON array.
            Nugget[] arr = new Nugget[list.size()];
            list.toArray(arr);

            result.add(new Session(index, number, title, paywall, videoId, arr));
        }

        return result;
    }

    public List<Extra> getExtras() throws IOException, JSONException {
        String json = loadJSON();

        JSONObject root = new JSONObject(json);
        JSONArray extras = root.getJSONArray("extras");

        List<Extra> result = new ArrayList<>();

        for (int i=0; i<extras.length(); i++) {
            JSONObject extraJSON = extras.getJSONObject(i);

            int number = extraJSON.getInt("number");
            String title = extraJSON.getString("title");
            boolean paywall = extraJSON.getBoolean("paywall");
            String videoId = extraJSON.getString("video_id");

            result.add(new Extra(number, title, paywall, videoId));
        }

        return result;
    }

    public List<TruthEncounterList> getTruthEncounterLists() throws IOException, JSONException {
        String json = loadJSON();

        JSONObject root = new JSONObject(json);
        JSONArray array = root.getJSONArray("truth_encounter_lists");

        List<TruthEncounterList> result = new ArrayList<>();

        for (int i=0; i<array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            int id = object.getInt("id");
            String title = object.getString("title");
            String content = object.getString("content");

            result.add(new TruthEncounterList(id, title, content));
        }

        return result;
    }

    /**
     * Reparses the lists on every call and returns null when no list has this id.
     */
    public TruthEncounterList truthEncounterListWithId(int id) throws IOException, JSONException {
        for (TruthEncounterList list : getTruthEncounterLists()) {
            if (list.getId() == id) {
                return list;
            }
        }

        return null;
    }

    /**
     * Searches nuggets session by session and pairs the first nugget with this id with the session
     * that holds it; returns null when none matches.
     */
    public NuggetWithSession nuggetWithId(int id) throws IOException, JSONException {
        List<Session> sessions = getSessions();

        for (Session session : sessions) {
            for (Nugget nugget : session.getNuggets()) {
                if (nugget.getId() == id) {
                    return new NuggetWithSession(nugget, session);
                }
            }
        }

        return null;
    }

    private String loadJSON() throws IOException {
        // Later calls return the cached text without opening the asset again.
        if (mJSON != null) {
            return mJSON;
        }

        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = assetManager.open(JSON_FILE_NAME);

        // The buffer is sized from available() and filled by a single read call, then the stream
        // is closed and the bytes are decoded as UTF-8.
        int size = inputStream.available();

        byte[] buffer = new byte[size];

        inputStream.read(buffer);
        inputStream.close();

        mJSON = new String(buffer, "UTF-8");

        return mJSON;
    }
}
