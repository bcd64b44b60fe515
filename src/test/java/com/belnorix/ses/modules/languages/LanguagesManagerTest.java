/*
 * Checks that LanguagesManager.setupLanguageOnStart reduces the JVM's default locale to one of the
 * codes en, zh or zh_CN, and that getLocale reads that code back.
 */
package com.belnorix.ses.modules.languages;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LanguagesManagerTest {

    @Test
    public void setupLanguageOnStartMapsEveryLocaleToEnZhOrZhCN() {
        Locale saved = Locale.getDefault();
        // Each row holds language, country and the expected code. Only mainland China gives zh_CN.
        // Taiwan, Hong Kong and bare zh give zh. Singapore Chinese and every other language give
        // en.
        String[][] cases = {
                {"en", "US", "en"}, {"en", "", "en"}, {"zh", "TW", "zh"}, {"zh", "HK", "zh"},
                {"zh", "CN", "zh_CN"}, {"zh", "", "zh"}, {"zh", "SG", "en"}, {"fr", "FR", "en"}, {"ja", "", "en"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                LanguagesManager.setupLanguageOnStart();
                // The message, such as zh_SG, names the row that failed.
                assertEquals(c[0] + "_" + c[1], c[2], LanguagesManager.getLocale());
            }
        } finally {
            // Restores the saved default, since the loop leaves the last row's locale in place for
            // any later test.
            Locale.setDefault(saved);
        }
    }
}
