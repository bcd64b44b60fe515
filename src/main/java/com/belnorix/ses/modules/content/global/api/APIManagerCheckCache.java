/*
 * Decides whether the API cache is stale by posting to /api/info/ and comparing the answer with
 * the copy stored by a previous check. A changed json_api_version or last_updated, or having no
 * stored copy, clears the whole cache, stores the new info and resolves with it. An unchanged
 * pair, or a failed request while a stored copy exists, resolves with null.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import org.json.JSONObject;

public class APIManagerCheckCache {
    public Task<JSONObject> doCheckCache(){
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.<JSONObject>create();

        // continueWith runs on failure as well as success, which lets a failed request fall back
        // to the stored copy.
        APIManager.postAsync(
                "/api/info/",
                null
        ).continueWith(new Continuation<JSONObject, Void>() {

            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // On a failed request this is null, so the code takes the stored-copy-only or
                // no-data branch.
                JSONObject newResult = task.getResult();
                JSONObject oldResult = APIManager.loadJSONFile("/api/info/");

                if(newResult != null && oldResult != null){
                    // check if json_api_version OR last_updated is changed..
                    String json_api_version_new = newResult.optString("json_api_version");
                    String json_api_version_old = oldResult.optString("json_api_version");

                    String last_updated_new = newResult.optString("last_updated");
                    String last_updated_old = oldResult.optString("last_updated");

                    // optString yields an empty string for a missing key, so two copies that both
                    // lack a version compare equal and go on to the last_updated test.
                    if(!json_api_version_new.equals(json_api_version_old)){
                        APIManager.removeAllJSONFiles();
                        APIManager.saveJSONFile(newResult, "/api/info/");
                    }
                    else if(last_updated_new.equals(last_updated_old)){
                        // Everything is the same... nothing to do
                        taskSource.setResult(null);
                        return null;
                    }
                    else{
                        // Clearing comes before saving, so the fresh info survives the clear that
                        // wipes the stale entries.
                        APIManager.removeAllJSONFiles();
                        APIManager.saveJSONFile(newResult, "/api/info/");
                    }
                }
                else if(newResult != null){
                    APIManager.removeAllJSONFiles();
                    APIManager.saveJSONFile(newResult, "/api/info/");
                }
                else if(oldResult != null){
                    // Don't need to load anything...
                    taskSource.setResult(null);
                    return null;
                }

                // Also reached when the request failed and nothing was stored, which resolves with
                // null just like the unchanged case.
                taskSource.setResult(newResult);
                return null;
            }
        });

        return taskSource.getTask();
    }
}
