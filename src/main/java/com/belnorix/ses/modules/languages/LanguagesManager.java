/*
 * Static helpers that read and set the process-wide default Locale, keeping it to one of en, zh or
 * zh_CN, and test which of those is active.
 */
package com.belnorix.ses.modules.languages;

import java.util.Locale;

public class LanguagesManager {

    // Falls back to English unless the locale is plain "zh" or "zh_CN"; zh_TW and zh_HK map to "zh".
    public static void setupLanguageOnStart(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Traced cases: en_US becomes en; ja_JP becomes en; zh_CN and plain zh stay unchanged;
        // zh_TW first becomes en here.
        if(language.equals("en") && !country.equals(""))
            Locale.setDefault(new Locale("en",""));
        else if(language.equals("zh") && !country.equals("CN") && !country.equals(""))
            Locale.setDefault(new Locale("en",""));
        else if(!language.equals("zh"))
            Locale.setDefault(new Locale("en",""));

        // Tests the values captured before the first rewrite, so zh_TW and zh_HK end as zh even
        // after being set to en above.
        if(language.equals("zh") && (country.equals("TW") || country.equals("HK")))
            Locale.setDefault(new Locale("zh",""));

    }

    public static void setLocaleEN(){
        Locale.setDefault(new Locale("en",""));
    }

    public static void setLocaleZH(){
        Locale.setDefault(new Locale("zh",""));
    }

    public static void setLocaleZHCN(){
        Locale.setDefault(new Locale("zh","CN"));
    }

    /**
     * Locale.toString yields forms such as "en", "zh" or "zh_CN", which the isLocale checks
     * compare against exactly.
     */
    public static String getLocale(){
        return Locale.getDefault().toString();
    }

    public static boolean isLocaleEN(){
        return getLocale().equals("en");
    }

    public static boolean isLocaleZH(){
        return getLocale().equals("zh");
    }

    public static boolean isLocaleZHCN(){
        return getLocale().equals("zh_CN");
    }

    public static boolean isLocaleEN(String locale){
        return locale.equals("en");
    }

    public static boolean isLocaleZH(String locale){
        return locale.equals("zh");
    }

    public static boolean isLocaleZHCN(String locale){
        return locale.equals("zh_CN");
    }
}
