/*
 * Loads JSON from an app asset or through APIManager.loadJSONFile, walks a list of keys down to a
 * JSON array, and keeps that array's object entries in a shared list that grows over calls.
 * Callers use the three public hook methods in order: fetch a JSONObject first, then pass it to
 * manipulateResponse with the key path and whether to drop earlier entries. Both fetch paths also
 * store the fetched object in jsonObject. jsonList keeps every batch until a call asks for
 * clearing, while each manipulateResponse task carries only its own batch.
 */
package com.belnorix.ses.modules.content.global.parser;

import android.util.Log;

import bolts.Task;

import com.belnorix.ses.core.AppDelegate;
import com.belnorix.ses.modules.content.global.api.APIManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListParser {

    /**
     * NewsListFragment gives this same instance to its adapter, so entries added here appear in
     * the list once the adapter is notified.
     */
    public List<JSONObject> jsonList = new ArrayList<JSONObject>();
    public JSONObject jsonObject;

    public ListParser() {
        return;
    }


    //Hook functions for loading data
    public Task<JSONObject> fetchResponseFromSource(String filepath) {
        return fetchJSONObject(filepath);
    }

    public Task<JSONObject> fetchResponseFromCache(String url) {
        return fetchJSONObjectFromCache(url);
    }

    public Task<List<JSONObject>> manipulateResponse(JSONObject fetchedObject, ArrayList<String> arrayKeyPaths, boolean shouldClearData) {
        return manipulateFetchedList(fetchedObject, arrayKeyPaths, shouldClearData);
    }


    //Loading data from cache
    Task<JSONObject> fetchJSONObjectFromCache(String url) {
        //Success
        jsonObject = APIManager.loadJSONFile(url);
        // The returned task succeeds whatever loadJSONFile gave back, and the success message is
        // logged without checking the value.
        Log.e("SES", "Parsing List Success... " + url);
        return Task.forResult(jsonObject);
    }

    //Loading the whole json file
    Task<JSONObject> fetchJSONObject(String filepath) {
        // If the asset cannot be read, this string is empty or cut short, so the JSONObject
        // constructor throws JSONException and the caller gets a faulted task, not a thrown
        // exception.
        String jsonString = getJSONString(filepath);
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            //Success
            Log.e("SES", "Parsing List Success... " + filepath);
            jsonObject = jsonObj;
            return Task.forResult(jsonObject);
        } catch (JSONException e) {
            //Fail
            e.printStackTrace();
            Log.e("SES", "Parsing List Fail..." + filepath + e.getMessage());
            return Task.forError(e);
        }
    }

    String getJSONString(String filepath) {
        StringBuilder returnString = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(AppDelegate.getAppDelegate().getAssets().open(filepath), "UTF-8"));

            // Lines are joined with no separator, which leaves valid JSON unchanged because JSON
            // needs no line breaks between its tokens.
            String mLine = reader.readLine();
            while (mLine != null) {
                returnString.append(mLine);
                mLine = reader.readLine();
            }
        } catch (IOException e) {
            // unreadable asset: return whatever was read so far
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return returnString.toString();
    }


    Task<List<JSONObject>> manipulateFetchedList(JSONObject fetchedObject, ArrayList<String> arrayKeyPaths, boolean shouldClearData) {
        try {
            // Extraction runs before clearing, so a missing key or a wrong type leaves jsonList
            // holding its earlier entries.
            List<JSONObject> arrayList = getArrayFromJSONObject(fetchedObject, arrayKeyPaths);

            //Success
            if (shouldClearData) clearJSONList();
            appendArrayToJSONList(arrayList);
            // The task holds only this batch, while jsonList now also holds any batches kept from
            // earlier calls.
            return Task.forResult(arrayList);
        } catch (JSONException e) {
            //Fail
            e.printStackTrace();
            return Task.forError(e);
        }
    }


    /**
     * Uses up the key path from the front by removing entries, so callers must pass a mutable list
     * they no longer need. Example: for ["data","posts"] it reads the object "data", shrinks the
     * list to ["posts"] and recurses, and that call reads the array "posts". An empty path makes
     * get(0) throw IndexOutOfBoundsException, which is not a JSONException.
     */
    List<JSONObject> getArrayFromJSONObject(JSONObject obj, ArrayList<String> arrayKeyPaths) throws JSONException {
        List<JSONObject> arrayList;
        if (arrayKeyPaths.size() <= 1) {
            JSONArray list = obj.getJSONArray(arrayKeyPaths.get(0));
            arrayList = JSONArrayToList(list);
        } else {
            JSONObject dataObject = obj.getJSONObject(arrayKeyPaths.get(0));
            arrayKeyPaths.remove(0);
            arrayList = getArrayFromJSONObject(dataObject, arrayKeyPaths);
        }
        return arrayList;
    }


    List<JSONObject> JSONArrayToList(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so an array such as
            // [{...}, 5, "x"] gives a list of one element.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(obj);
            }
        }

        return list;
    }

    void clearJSONList() {
        jsonList.clear();
    }

    void appendArrayToJSONList(List<JSONObject> list) {
        jsonList.addAll(list);
    }


}
