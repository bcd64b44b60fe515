/*
 * Reads json/left_menu_items.json from the app assets as UTF-8 text and parses it into a
 * JSONObject. fetchLeftMenuJSONObject both returns the result and stores it in leftMenuJSONObject.
 * If parsing fails it returns null and leaves the field unchanged. If the asset cannot be opened
 * the text is empty, which then fails to parse.
 */
package com.belnorix.ses.modules.drawer.parser;

import android.util.Log;

import com.belnorix.ses.core.AppDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuJsonParser {

    /**
     * Null until a fetch succeeds; later successful fetches replace it.
     */
    public JSONObject leftMenuJSONObject;

    public JSONObject fetchLeftMenuJSONObject(){
        String jsonString = getLeftMenuJSONString();

        JSONObject object = null;

        try {
            object = new JSONObject(jsonString);
            Log.e("SES", "Parsing Left Menu Success...");
            leftMenuJSONObject = object;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SES", "Parsing Left Menu Fail...");
        }

        return object;
    }

    private String getLeftMenuJSONString(){
        StringBuilder returnString = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(AppDelegate.getAppDelegate().getAssets().open("json/left_menu_items.json"), "UTF-8"));

        } catch (IOException e) {
            return returnString.toString();
        }

        try {
            // Lines are joined without their line breaks, which JSON does not need between tokens
            // and does not allow inside strings.
            for (String mLine = reader.readLine(); mLine != null; mLine = reader.readLine()) {
                returnString.append(mLine);
            }
        } catch (IOException e) {
            // whatever was read so far is returned
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }

        return returnString.toString();
    }
}
