/*
 * Fetches the facilitator list from a locale-specific path and reshapes it into a "people" array
 * that starts with one header row. doFetch returns an adapted stored copy when
 * APIManager.loadJSONFile finds one. Otherwise it posts to the path, saves the raw reply under
 * that path and adapts it. doAdapt adds the header from makeProductHeader, then one row per entry
 * from revampProductFromEntry, whose title field follows the app's current locale.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerFacilitators {
    /**
     * Tests a given locale with the string overloads, or the app's locale when the argument is
     * null, in the order EN, ZH, ZHCN. Anything else falls back to the unprefixed path.
     */
    public String getUrl(String specificLocale) {
        if(specificLocale != null){
            if(LanguagesManager.isLocaleEN(specificLocale)) {
                return "/api/get_facilitators/";
            }else if(LanguagesManager.isLocaleZH(specificLocale)) {
                return "/zh/api/get_facilitators/";
            }else if(LanguagesManager.isLocaleZHCN(specificLocale)) {
               return "/cn/api/get_facilitators/";
            }
        }else {
            if (LanguagesManager.isLocaleEN()) {
                return "/api/get_facilitators/";
            } else if (LanguagesManager.isLocaleZH()) {
                return "/zh/api/get_facilitators/";
            } else if (LanguagesManager.isLocaleZHCN()) {
                return "/cn/api/get_facilitators/";
            }
        }
        return "/api/get_facilitators/";
    }

    public Task<JSONObject> doFetch(){
        final String url = this.getUrl(null);
        return doFetch(url);
    }

    public Task<JSONObject> doFetchSpecificLocale(String locale){
        final String url = this.getUrl(locale);
        return doFetch(url);
    }

    public Task<JSONObject> doFetch(final String url) {
        // Only the network path uses this source; a stored copy returns an already completed task.
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.create();
        JSONObject returnJobj = APIManager.loadJSONFile(url);
        if (returnJobj != null) {
            final JSONObject product = doAdapt(returnJobj);
            return Task.forResult(product);
        }else {
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if(task.getError() != null){
                        taskSource.setError(task.getError());
                    }else{
                        // Saving the raw reply before adapting means a later stored read runs
                        // through doAdapt again. A failed adapt gives a successful task with a
                        // null result.
                        APIManager.saveJSONFile(task.getResult(), url);
                        final JSONObject product = doAdapt(task.getResult());
                        taskSource.setResult(product);
                    }
                    return null;
                }
            });
            return taskSource.getTask();
        }
    }

    /**
     * Returns {"people": []} when the "facilitator" key is absent. When the key is present, a
     * header with id -2 comes first, then one row per entry. A value under that key that is not a
     * list makes the loop throw, and the result becomes null.
     */
    public JSONObject doAdapt(JSONObject object) {
        JSONObject product;
        try {
            product = new JSONObject();
            final JSONArray speakers = new JSONArray();
            if(object.has("facilitator")){
                final JSONObject entryHeader =  this.makeProductHeader();
                speakers.put(entryHeader);
                final JSONArray entries = object.optJSONArray("facilitator");
                for(int i = 0; i < entries.length();i++){
                    final JSONObject entry = entries.optJSONObject(i);
                    final JSONObject entryProduct = revampProductFromEntry(entry);
                    speakers.put(entryProduct);
                }
            }
            product.put("people", speakers);
        } catch (JSONException e) {
            e.printStackTrace();
            product = null;
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    public JSONObject makeProductHeader(){
        JSONObject product;
        try {
            product = new JSONObject();
            // The header is marked by id -2 and carries only a title, no person fields.
            product.put("title","facilitators");
            product.put("id",-2);
        } catch (JSONException e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    public JSONObject revampProductFromEntry(JSONObject entry){
        JSONObject product = new JSONObject();
        try {
            // A missing or non-numeric id reads as -1 and gives a null row, which doAdapt still
            // adds to people.
            final int entryId = entry.optInt("id",-1);
            if(entryId == -1){
                return null;
            }
            product.put("id", entryId);
            product.put("url", entry.optString("url"));
            product.put("speaker_name",entry.optString("title"));
            product.put("speaker_content",entry.optString("content"));

            // The avatar URL comes from Cacher, which is handed the whole entry.
            product.put("avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(entry));


            // ZH reads tk_title_zh, ZHCN reads tk_title_cn and any other locale reads tk_title.
            // When the chosen list is absent, speaker_title is left out of the row.
            if(LanguagesManager.isLocaleZH()){
                if(entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh")!=null) {
                    product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0)); }
            }else if(LanguagesManager.isLocaleZHCN()) {
                if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                    product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                }
            }else {
                if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                    product.put("speaker_title", entry.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                }
            }
        } catch (JSONException e) {
            // Any failure, including a null entry, discards the row and returns null.
            e.printStackTrace();
            product = null;
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }
}
