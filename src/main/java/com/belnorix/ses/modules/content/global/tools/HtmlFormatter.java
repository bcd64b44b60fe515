package com.belnorix.ses.modules.content.global.tools;

import android.text.Html;
import android.text.Spanned;

public class HtmlFormatter {

    /**
     * Turns HTML into styled text, dropping tags and decoding entities.
     */
    public static Spanned HtmlFormat(String html) {
        return Html.fromHtml(html);
    }
}
