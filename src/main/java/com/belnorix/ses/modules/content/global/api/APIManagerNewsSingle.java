package com.belnorix.ses.modules.content.global.api;

import bolts.Task;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerNewsSingle {

    /**
     * Reads only the cached news list for the device locale and never fetches. A missing cache, a
     * malformed list or no matching id all end in a faulted task. The first entry with the id
     * wins.
     */
    public Task<JSONObject> doFetch(int itemID) {
        String listUrl = APIManager.getInstance().news.getUrl(Locale.getDefault().toString());
        try {
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                JSONArray array = response.getJSONArray("posts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry.has("id") && entry.getInt("id") == itemID) {
                        return Task.forResult(entry);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return Task.forError(new Exception("No cached news post with id " + itemID));
    }
}
