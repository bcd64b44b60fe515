/*
 * Resolves one person's detail object by slug, trying cached list responses before the person's
 * own page. doFetch scans the cached keynote speaker, speaker, facilitator and respondent lists in
 * that order and returns the first entry whose "url" yields the slug through getPeopleSlugFromURL.
 * Only when no list matches does it load the cached person page, or post for it and cache the raw
 * reply. Every found entry, from a list or a page, is reshaped by revampProductFromEntry into
 * title, avatar, content and a locale-specific job title.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerPeopleSingle {

    /**
     * The prefix follows the app's current locale, not a passed one: slug "abc" under ZH gives
     * "/zh/people/abc/?json=1", and an unmatched locale gets the English form.
     */
    public String getUrl(String slug) {
        return LanguagesManager.isLocaleEN() ? String.format("/people/%s/?json=1", slug) :
                LanguagesManager.isLocaleZH() ? String.format("/zh/people/%s/?json=1", slug) :
                LanguagesManager.isLocaleZHCN() ? String.format("/cn/people/%s/?json=1", slug) :
                        String.format("/people/%s/?json=1", slug);
    }

    public Task<JSONObject> doFetch(String slug) {
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.create();

        // List URLs come from the device default locale string, while getUrl uses the app locale,
        // so when the two differ the lists searched and the page fetched can differ in language.
        String listUrl = APIManager.getInstance().keynoteSpeakers.getUrl(Locale.getDefault().toString());
        try {
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                // The cache stores the raw server reply, so the list is read under its raw key
                // rather than the adapted "people" key. A missing key or a bad entry throws
                // JSONException, which abandons this list only and moves on to the next.
                JSONArray array = response.getJSONArray("keynote_speaker");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    // A null slug never matches, because equals(null) is false, so the search
                    // falls through to the page lookup.
                    if (entry.has("url") && APIManager.getInstance().getPeopleSlugFromURL(entry.getString("url")).equals(slug)) {
                        return Task.forResult(revampProductFromEntry(entry));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        listUrl = APIManager.getInstance().speakers.getUrl(Locale.getDefault().toString());
        try {
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                JSONArray array = response.getJSONArray("speaker");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry.has("url") && APIManager.getInstance().getPeopleSlugFromURL(entry.getString("url")).equals(slug)) {
                        return Task.forResult(revampProductFromEntry(entry));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        listUrl = APIManager.getInstance().facilitators.getUrl(Locale.getDefault().toString());
        try {
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                JSONArray array = response.getJSONArray("facilitator");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry.has("url") && APIManager.getInstance().getPeopleSlugFromURL(entry.getString("url")).equals(slug)) {
                        return Task.forResult(revampProductFromEntry(entry));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        listUrl = APIManager.getInstance().respondents.getUrl(Locale.getDefault().toString());
        try {
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                // The respondents list is read from its "facilitator" array, the same key the
                // respondents adapter reads.
                JSONArray array = response.getJSONArray("facilitator");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry.has("url") && APIManager.getInstance().getPeopleSlugFromURL(entry.getString("url")).equals(slug)) {
                        return Task.forResult(revampProductFromEntry(entry));
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = getUrl(slug);

        JSONObject object = APIManager.loadJSONFile(url);
        // A cached page completes the task synchronously. A page without a "post" object still
        // succeeds, with a null result rather than an error.
        if (object != null) {
            JSONObject entry = object.optJSONObject("post");
            if (entry != null) {
                JSONObject product = revampProductFromEntry(entry);
                taskSource.setResult(product);
            } else {
                taskSource.setResult(null);
            }
        } else {
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if (task.getError() != null) {
                        taskSource.setError(task.getError());
                        return null;
                    }

                    // The raw reply is cached before reshaping, so a later call for this slug that
                    // finds no list match takes the cached-page branch.
                    APIManager.saveJSONFile(task.getResult(), url);

                    JSONObject object = task.getResult();

                    JSONObject entry = object.optJSONObject("post");
                    if (entry != null) {
                        JSONObject product = revampProductFromEntry(entry);
                        taskSource.setResult(product);
                    } else {
                        taskSource.setResult(null);
                    }
                    return null;
                }
            });
        }
        return taskSource.getTask();
    }

    /**
     * Builds the person detail object. Without a "custom_fields" object it has no "job_title".
     */
    public JSONObject revampProductFromEntry(JSONObject entry) {
        JSONObject product = new JSONObject();
        // Any exception while building, including one from the avatar lookup, makes the method
        // return null instead of a partial object.
        try {

            product.put("title", entry.optString("title"));
            product.put("avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(entry));
            product.put("content", entry.optString("content"));
            // With org.json, putting null under a key removes that key, so the result holds no
            // "position" entry.
            product.put("position", null);
            // ZH is tested before ZHCN. The job title is the first element of the matching title
            // array, or an empty string when that array is empty.
            if (LanguagesManager.isLocaleZH()) {
                if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                    product.put("job_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                }
            } else if (LanguagesManager.isLocaleZHCN()) {
                if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                    product.put("job_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                }
            } else {
                if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                    product.put("job_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return product;
    }
}
