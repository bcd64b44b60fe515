/*
 * Loads three JSON string tables from the app's assets and returns the translated string for a key
 * in the current locale. A lazily created shared instance holds the tables, and
 * fetchI18nJSONObjects must run before getI18n, because lookups read the table fields without a
 * null check. Each lookup first lets LanguagesManager normalize the default locale. It then picks
 * a table by language and country, falling back to English, and gives an empty string for a
 * missing key.
 */
package com.belnorix.ses.modules.i18n;

import android.util.Log;

import com.belnorix.ses.core.AppDelegate;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class i18nParser {
    private static i18nParser instance;

    public static void create(){
        instance = new i18nParser();
    }

    public static i18nParser getInstance(){
        if(instance == null)
            create();
        return instance;
    }

    private JSONObject i18nEN;
    private JSONObject i18nZH;
    private JSONObject i18nZHCN;

    public String getI18n(String key){
        return getI18n(key, Locale.getDefault());
    }

    /**
     * The passed locale is used as given, even though the default is rewritten first: zh_CN uses
     * the zh_CN table, zh_TW the zh table, and en_US or fr_FR the English table.
     */
    public String getI18n(String key, Locale locale){
        LanguagesManager.setupLanguageOnStart();
        if(locale.getLanguage().equals("en"))
            return this.i18nEN.optString(key, "");
        else if(locale.getLanguage().equals("zh") && locale.getCountry().equals("CN"))
            return this.i18nZHCN.optString(key, "");
        else if(locale.getLanguage().equals("zh"))
            return this.i18nZH.optString(key, "");
        else
            return this.i18nEN.optString(key, "");
    }

    public void fetchI18nJSONObjects(){
        this.i18nEN = this.fetchI18nJsonObjectByPath("json/i18n/i18n_en.json");
        this.i18nZH = this.fetchI18nJsonObjectByPath("json/i18n/i18n_zh.json");
        this.i18nZHCN = this.fetchI18nJsonObjectByPath("json/i18n/i18n_zh_CN.json");
    }

    /**
     * Returns null when the text does not parse, including the empty text produced when the asset
     * cannot be opened.
     */
    private JSONObject fetchI18nJsonObjectByPath(String filepath){
        String i18nJSONString = getI18nJSONString(filepath);
        JSONObject i18nJSONObject = null;
        try {
            i18nJSONObject = new JSONObject(i18nJSONString);
            Log.e("SES", "i18n "+filepath+" Success...");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SES", "i18n "+filepath+" Fail...");
        }
        return i18nJSONObject;
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates because line breaks are
     * only whitespace between tokens.
     */
    private String getI18nJSONString(String filepath) {
        BufferedReader reader = null;
        StringBuilder returnString = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(AppDelegate.getAppDelegate().getAssets().open(filepath), "UTF-8"));

            String mLine = reader.readLine();
            while (mLine != null) {
                returnString.append(mLine);
                mLine = reader.readLine();
            }
        } catch (IOException e) {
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
}
