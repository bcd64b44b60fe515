/*
 * Fetches the respondents list for a locale and reshapes it into a "people" array led by a section
 * header. getUrl picks the locale path, and both fetch methods that take no URL pass it to
 * doFetch(url). That method answers from the JSON cached under the URL, or posts to the server and
 * caches the raw reply. Either way the raw JSON goes through doAdapt, which puts the
 * makeProductHeader object first and then one revampProductFromEntry result for each element of
 * the "facilitator" array.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerRespondents {

    public String getUrl(String specificLocale) {
        if (specificLocale != null) {
            if (LanguagesManager.isLocaleEN(specificLocale)) {
                return "/api/get_respondents/";
            } else if (LanguagesManager.isLocaleZH(specificLocale)) {
                return "/zh/api/get_respondents/";
            } else if (LanguagesManager.isLocaleZHCN(specificLocale)) {
                return "/cn/api/get_respondents/";
            }
        } else {
            if (LanguagesManager.isLocaleEN()) {
                return "/api/get_respondents/";
            } else if (LanguagesManager.isLocaleZH()) {
                return "/zh/api/get_respondents/";
            } else if (LanguagesManager.isLocaleZHCN()) {
                return "/cn/api/get_respondents/";
            }
        }
        // Reached when the locale fits none of the checks, so any other language gets the English
        // endpoint.
        return "/api/get_respondents/";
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
        // The cache holds the raw response, not the adapted one, so doAdapt reruns on every cached
        // hit. A hit completes the task synchronously.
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
                        // Saving comes before doAdapt, so a reply that fails to adapt is still
                        // cached, and the task then succeeds with a null result.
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


            // Without a "facilitator" key the result is {"people": []}, with no header. With three
            // entries it holds four elements: the header, then three products in source order.
            if (object.has("facilitator")) {

                entryHeader = makeProductHeader();

                speakers.put(entryHeader);

                JSONArray entries = object.optJSONArray("facilitator");
                for (int i = 0; i < entries.length(); i++) {

                    entry = entries.optJSONObject(i);
                    // An entry without an "id", or an element that is not an object (optJSONObject
                    // gives null, and the resulting exception is caught inside
                    // revampProductFromEntry), yields a null product that is still put into the
                    // array.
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
            object.put("title", "respondents");
            // The header carries id -2, which differs from the -1 that revampProductFromEntry
            // treats as a missing id.
            object.put("id", -2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object;
    }
    /**
     * Returns null for an entry without an "id". An entry without "custom_fields" keeps its other
     * fields and gets no "speaker_title".
     */
    public JSONObject revampProductFromEntry(JSONObject entry) {
        JSONObject product = new JSONObject();
        try {

            // -1 is the sentinel for a missing or non-numeric id, so a server entry whose id
            // really is -1 is dropped as well.
            int entryId = entry.optInt("id", -1);
            if (entryId == -1) {
                product = null;
            } else {
                product.put("id", entryId);
                product.put("url", entry.optString("url"));
                product.put("speaker_name", entry.optString("title"));
                product.put("speaker_content", entry.optString("content"));
                product.put("avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(entry));
                // ZH is checked before ZHCN. The title is the first element of the locale's title
                // array, or an empty string when that array is empty.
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
            // Any exception discards the whole product rather than returning the fields already
            // set.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return product;
    }
}
