/*
 * Fetches the speaker list for a locale and reshapes it into a "people" array led by a section
 * header. getUrl resolves the locale path, and the two fetch methods that take no URL hand it to
 * doFetch(url). That method serves the JSON cached under that URL or posts for it, caching the raw
 * reply first. doAdapt then places the makeProductHeader object first, followed by one
 * revampProductFromEntry result for each element of the "speaker" array.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerSpeakers {

    public String getUrl(String specificLocale) {
        if (specificLocale != null) {
            if (LanguagesManager.isLocaleEN(specificLocale)) {
                return "/api/get_speakers/";
            } else if (LanguagesManager.isLocaleZH(specificLocale)) {
                return "/zh/api/get_speakers/";
            } else if (LanguagesManager.isLocaleZHCN(specificLocale)) {
                return "/cn/api/get_speakers/";
            }
        } else {
            if (LanguagesManager.isLocaleEN()) {
                return "/api/get_speakers/";
            } else if (LanguagesManager.isLocaleZH()) {
                return "/zh/api/get_speakers/";
            } else if (LanguagesManager.isLocaleZHCN()) {
                return "/cn/api/get_speakers/";
            }
        }
        // Fallback for locales matching none of the three checks: they receive the English
        // endpoint.
        return "/api/get_speakers/";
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
        // The raw reply is what the cache holds, so each cached hit re-runs doAdapt and completes
        // the task before it is returned.
        JSONObject object = APIManager.loadJSONFile(url);
        if (object != null) {
            JSONObject product = doAdapt(object);
            taskSource.setResult(product);
        } else {
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if (task.getError() != null) {
                        taskSource.setError(task.getError());
                    } else {
                        // The reply is stored before adapting, so a reply that fails in doAdapt
                        // remains cached while the task succeeds with null.
                        APIManager.saveJSONFile(task.getResult(), url);
                        JSONObject product = doAdapt(task.getResult());
                        taskSource.setResult(product);
                    }
                    return null;
                }
            });
        }
        return taskSource.getTask();

    }

    public JSONObject doAdapt(JSONObject object) {
        try {
            JSONObject response = new JSONObject();
            JSONArray speakers = new JSONArray();
            JSONObject entry, entryHeader, entryProduct;


            // A reply without "speaker" adapts to {"people": []} with no header. Two speakers give
            // three elements: the header, then the two products in source order.
            if (object.has("speaker")) {

                entryHeader = makeProductHeader();

                speakers.put(entryHeader);

                JSONArray entries = object.optJSONArray("speaker");
                for (int i = 0; i < entries.length(); i++) {

                    entry = entries.optJSONObject(i);
                    // A non-object element or an entry lacking "id" produces a null product, which
                    // is appended all the same, keeping the array aligned with the source.
                    entryProduct = revampProductFromEntry(entry);

                    speakers.put(entryProduct);

                }
            }

            response.put("people", speakers);

            return response;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject makeProductHeader() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("title", "speakers");
            // -2 keeps the header's id distinct from the -1 that revampProductFromEntry uses to
            // mean a missing id.
            object.put("id", -2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object;
    }
    /**
     * Null is returned for an entry lacking "id". An entry without "custom_fields" keeps its other
     * fields and gets no "speaker_title".
     */
    public JSONObject revampProductFromEntry(JSONObject entry) {
        JSONObject product = new JSONObject();
        try {

            // optInt returns -1 for an absent or non-numeric id, so that case and a genuine id of
            // -1 both give a null product.
            int entryId = entry.optInt("id", -1);
            if (entryId == -1) {
                product = null;
            } else {
                product.put("id", entryId);
                product.put("url", entry.optString("url"));
                product.put("speaker_name", entry.optString("title"));
                product.put("speaker_content", entry.optString("content"));
                product.put("avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(entry));
                // ZH wins over ZHCN when both would match. The title taken is element 0 of the
                // locale's title array, which is empty text if the array has no elements.
                if (LanguagesManager.isLocaleZH()) {
                    if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                        product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                    }
                } else if (LanguagesManager.isLocaleZHCN()) {
                    if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                        product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                    }
                } else {
                    if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                        product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                    }
                }
            }

        } catch (JSONException e) {
            // Any failure, including one in the avatar lookup, returns null instead of the partly
            // filled product.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return product;
    }
}
