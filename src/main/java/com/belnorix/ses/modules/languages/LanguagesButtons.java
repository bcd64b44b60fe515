/*
 * Turns three TextViews into language switch buttons through a lazily created shared instance.
 * Each setter gives its view a fixed label and a click handler that sets the default locale
 * through LanguagesManager. The handler then notifies the registered listener if there is one. The
 * listener field is read at click time, so it can be registered before or after the buttons are
 * set.
 */
package com.belnorix.ses.modules.languages;

import android.view.View;
import android.widget.TextView;

public class LanguagesButtons {
    private static LanguagesButtons instance;

    public static void create(){
        instance = new LanguagesButtons();
    }

    public static LanguagesButtons getInstance(){
        if(instance == null)
            create();
        return instance;
    }

    private TextView buttonEN;
    private TextView buttonZH;
    private TextView buttonZH_CN;

    public void setButtonEN(TextView button) {
        this.buttonEN = button;
        buttonEN.setText("English");
        buttonEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguagesManager.setLocaleEN();
                if(onLanguageChangeListener != null)
                    onLanguageChangeListener.onLanguageChange();
            }
        });
    }

    public void setButtonZH(TextView button) {
        this.buttonZH = button;
        buttonZH.setText("繁體");
        buttonZH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguagesManager.setLocaleZH();
                if(onLanguageChangeListener != null)
                    onLanguageChangeListener.onLanguageChange();
            }
        });
    }

    public void setButtonZH_CN(TextView button) {
        this.buttonZH_CN = button;
        buttonZH_CN.setText("简体");
        this.buttonZH_CN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguagesManager.setLocaleZHCN();
                if(onLanguageChangeListener != null)
                    onLanguageChangeListener.onLanguageChange();
            }
        });
    }

    /**
     * Holds at most one listener: each call to setOnLanguageChangeListener replaces the previous
     * one, and null stops notifications.
     */
    OnLanguageChangeListener onLanguageChangeListener;

    public void setOnLanguageChangeListener(OnLanguageChangeListener onLanguageChangeListener) {
        this.onLanguageChangeListener = onLanguageChangeListener;
    }

    /**
     * Called after the default locale has already changed, so the implementation can reload text
     * for the new language.
     */
    public interface OnLanguageChangeListener{
        void onLanguageChange();
    }

}
