/*
 * Builds HTML snippets as strings for pages assembled by concatenation. htmlHead and htmlFoot wrap
 * a document with a viewport tag and undecorated links. The text helpers wrap content in a div or
 * span with a font size, an rgb colour and Helvetica Neue. The image helpers wrap an img scaled to
 * its box's width, and the table helpers open and close a single-row table and its cells.
 * Arguments are inserted unescaped, so callers pass ready HTML and CSS values and must pair each
 * start helper with its end helper.
 */
package com.belnorix.ses.modules.html;

public class HtmlElem
{

    public static String htmlHead(String scripts)
    {
	// scripts is placed inside head, so it may hold script or style tags.
	String wrapHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"><style>a{text-decoration:none;}</style>"+scripts+"</head><body>";
        return wrapHtml;
    }

    public static String htmlFoot()
    {
        return "</body></html>";
    }

    public static String HtmlText(String html, String fontSize, String rgb)
    {
        // rgb takes the three components, for example "0,0,0" gives rgb(0,0,0); fontSize is a CSS
        // size such as "14px".
        String wrapHtml = String.format("<div style='font-size: %s;color:rgb(%s);font-family:\"Helvetica Neue\";'>%s</div>", fontSize, rgb, html);
        return wrapHtml;
    }

    public static String HtmlImage(String url)
    {
        // %% is String.format's escape for a literal percent sign.
        String wrapHtml = String.format("<div style='width:100%%; text-align:center'><img src='%s' style='position:relative; width: 100%%;' /></div>", url);
        return wrapHtml;
    }

    public static String HtmlImage(String url, String width)
    {
        // The inline-block box takes a CSS width such as "50%", so several images can share one
        // line.
        String wrapHtml = String.format("<div style='width:%s; text-align:center; position:relative; display:inline-block;'><img src='%s' style='position:relative; width: 100%%;' /></div>", width, url);
        return wrapHtml;
    }

    public static String HtmlSpanImage(String url, String width)
    {
        String wrapHtml = String.format("<span style='width:%s; display:inline-block;'><img src='%s' style='width: 100%%;' /></span>", width, url);
        return wrapHtml;
    }

    public static String HtmlSpanText(String html, String fontSize, String rgb)
    {
        String wrapHtml = String.format("<span style='font-size: %s;color:rgb(%s);font-family:\"Helvetica Neue\";'>%s</span>", fontSize, rgb, html);
        return wrapHtml;
    }

    public static String tableStart()
    {
        // Opens a table with one row; cells built with cellStart and cellEnd go between this and
        // tableEnd.
        return "<table><tr>";
    }

    public static String tableEnd()
    {
        return "</tr></table>";
    }

    public static String cellStart(String verticalAlign)
    {
        String wrapHtml = "<td style='vertical-align: "+verticalAlign+";'>";
        return wrapHtml;
    }

    public static String cellEnd()
    {
        return "</td>";
    }
}
