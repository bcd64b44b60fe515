/*
 * Builds the locale-specific path of the news category endpoint and fetches it cache-first. getUrl
 * picks the path from an explicit locale string, or from the app's current locale when given null,
 * and falls back to the English path. Both entry points without a URL feed into doFetch(url). It
 * answers from the JSON file cached under that URL when one exists. Otherwise it posts to the
 * server, stores the raw reply under the same URL and completes the task with it unchanged.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONObject;

public class APIManagerNews {

    public String getUrl(String specificLocale) {
        if (specificLocale != null) {
            if (LanguagesManager.isLocaleEN(specificLocale)) {
                return "/api/get_category_posts/?slug=app-news";
            }
            else if (LanguagesManager.isLocaleZH(specificLocale)) {
                return "/zh/api/get_category_posts/?slug=app-news";
            }
            else if (LanguagesManager.isLocaleZHCN(specificLocale)) {
                return "/cn/api/get_category_posts/?slug=app-news";
            }
        }
        else {
            if (LanguagesManager.isLocaleEN()) {
                return "/api/get_category_posts/?slug=app-news";
            }
            else if (LanguagesManager.isLocaleZH()) {
                return "/zh/api/get_category_posts/?slug=app-news";
            }
            else if (LanguagesManager.isLocaleZHCN()) {
                return "/cn/api/get_category_posts/?slug=app-news";
            }
        }
        // Reached when the locale matches none of the three checks, for example a French locale
        // string, which gets the English path.
        return "/api/get_category_posts/?slug=app-news";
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
        // A cached hit completes the task synchronously, before it is returned, and the server is
        // not contacted, so this method does not refresh a stored list.
        if (object != null) {
            taskSource.setResult(object);
        } else {
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if (task.getError() != null) {
                        taskSource.setError(task.getError());
                    } else {
                        // The reply is cached before the task completes, so the single-post
                        // lookup, which only reads this cache, can find it once its locale maps to
                        // the same path.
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
