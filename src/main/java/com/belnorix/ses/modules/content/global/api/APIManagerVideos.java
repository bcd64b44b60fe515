/*
 * Builds the playlist-items request URL and fetches it cache-first. getUrl evaluates locale checks
 * that return nothing, so every locale and the null case get one URL: the host from the system
 * property "ses.youtube_url", defaulting to the Google APIs host, followed by a fixed query.
 * doFetch(url) returns JSON cached under that full URL when present. Otherwise it issues a GET
 * rather than the POST the other managers use, caches the raw reply and completes the task with it
 * unchanged.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONObject;

public class APIManagerVideos {

    public String getUrl(String specificLocale) {
        // Every locale shares the same playlist
        if (specificLocale != null) {
            if (LanguagesManager.isLocaleEN(specificLocale)) {
            } else if (LanguagesManager.isLocaleZH(specificLocale)) {
            } else if (LanguagesManager.isLocaleZHCN(specificLocale)) {
            }
        } else {
            if (LanguagesManager.isLocaleEN()) {
            } else if (LanguagesManager.isLocaleZH()) {
            } else if (LanguagesManager.isLocaleZHCN()) {
            }
        }
        // The property is read on every call, so changing it alters the cache key as well as the
        // host.
        return System.getProperty("ses.youtube_url", "https://www.googleapis.com") + "/youtube/v3/playlistItems?part=snippet&playlistId=%" +
                "20UUv7y53-I1QsHCwiqeOQBnOg&key=YOUR_API_KEY";
    }

    public Task<JSONObject> doFetch() {

        String url = getUrl(null);

        return doFetch(url);

    }

    public Task<JSONObject> doFetchSpecificLocale(String locale) {

        String url = getUrl(locale);

        return doFetch(url);

    }

    public Task<JSONObject> doFetch(final String url) {

        final Task<JSONObject>.TaskCompletionSource taskSource = Task.create();
        JSONObject object = APIManager.loadJSONFile(url);
        if (object != null) {
            taskSource.setResult(object);
        } else {
            APIManager.getAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if (task.getError() != null) {
                        taskSource.setError(task.getError());
                    } else {
                        APIManager.saveJSONFile(task.getResult(), url);
                        taskSource.setResult(task.getResult());
                    }
                    return null;
                }
            });
        }
        return taskSource.getTask();

    }
}
