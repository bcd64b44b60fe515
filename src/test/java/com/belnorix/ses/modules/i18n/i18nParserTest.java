/*
 * Checks that the shared i18nParser instance returns a key's text from the table that matches the
 * locale passed in, not the default one. The default locale is reset to US after each test so that
 * no changed default carries into other tests.
 */
package com.belnorix.ses.modules.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class i18nParserTest {

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void getI18nPicksTheTableByLanguageAndCountry() {
        i18nParser parser = i18nParser.getInstance();
        assertEquals("News", parser.getI18n("menu_home", new Locale("en", "GB")));
        assertEquals("聯絡我們", parser.getI18n("menu_contacts", new Locale("zh", "TW")));
        assertEquals("联系我们", parser.getI18n("menu_contacts", new Locale("zh", "CN")));
        // A locale with no table of its own is expected to fall back to the English text.
        assertEquals("Contact Us", parser.getI18n("menu_contacts", new Locale("de", "DE")));
        // A key found in no table gives an empty string, not null or the key itself.
        assertEquals("", parser.getI18n("no_such_key", new Locale("zh", "")));
    }
}
