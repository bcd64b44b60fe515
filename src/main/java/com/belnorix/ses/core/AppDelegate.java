package com.belnorix.ses.core;

import android.app.Application;

import com.belnorix.ses.modules.i18n.i18nParser;

/**
 * The Application. Every part reads its Context from getAppDelegate(), and the i18n tables are
 * loaded here once at start.
 */
public class AppDelegate extends Application {

    private static AppDelegate appDelegate;

    public static AppDelegate getAppDelegate() {
        return appDelegate;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appDelegate = this;

        i18nParser.getInstance().fetchI18nJSONObjects();
    }
}
