/*
 * A WebView that holds one HTML page whose body can be replaced or extended from Java, and that
 * tells a listener when the user scrolls to the bottom. initListWrapper must run first, because it
 * loads the page that defines the JavaScript functions appendText and setText. appendHTML and
 * setHTML call those functions through javascript: URLs. isListWrapperInited is only reset here,
 * and the hosting code sets it once the page has finished loading.
 */
package com.belnorix.ses.modules.content.global.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.belnorix.ses.modules.html.HtmlElem;

public class ScrollDetectWebView extends WebView {

    /**
     * Hosts check this flag before sending content, so nothing is sent before the page's
     * JavaScript functions exist.
     */
    public boolean isListWrapperInited;
    public OnScrollToEndListener onScrollToEndListener;

    public ScrollDetectWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollDetectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectWebView(Context context) {
        super(context);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void initListWrapper(String headerString){

        isListWrapperInited = false;

        //Settings
        getSettings().setJavaScriptEnabled(true);

        //Content
        String htmlString = "";
        // Both functions rewrite the body's innerHTML. appendText adds to the end, while setText
        // replaces everything, including the header passed to initListWrapper.
        String javascript = "<script>var appendText = function(extraStr) {document.getElementsByTagName('body')[0].innerHTML =     document.getElementsByTagName('body')[0].innerHTML + extraStr;} \n var setText = function(extraStr) {document.getElementsByTagName('body')[0].innerHTML =     extraStr;}  </script>";
        htmlString += HtmlElem.htmlHead(javascript);
        htmlString += headerString;
        htmlString += HtmlElem.htmlFoot();

        //Load content
        loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
    }

    public void appendHTML(String htmlString){
        // The text goes inside a single-quoted JavaScript string, so its backslashes, single
        // quotes and line breaks are escaped.
        String paramStr = htmlString.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
        this.loadUrl("javascript:appendText('" +paramStr + "')");
    }

    public void setHTML(String htmlString){
        // Uses the same escaping as appendHTML. For example, it's is passed as it\'s, so the quote
        // does not end the JavaScript string literal.
        String paramStr = htmlString.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
        this.loadUrl("javascript:setText('" +paramStr + "')");
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Content height is in CSS pixels, so it is scaled to screen pixels before the comparison.
        // Example: content height 1000 at scale 1.5 gives 1500, and with a view height of 800 the
        // end counts as reached at scrollY 700 or more.
        int scrollViewContentHeight = (int) Math.floor(this.getContentHeight() * this.getScale());
        int webViewContentHeight = this.getMeasuredHeight();
        int scrollPosY = this.getScrollY();
        // This check runs on every scroll change, so the listener can be called several times
        // while the view stays at the bottom.
        if (scrollPosY + webViewContentHeight >= scrollViewContentHeight) {
            Log.e("THE END", "reached");

            //Call the listener function
            if(onScrollToEndListener != null){
                onScrollToEndListener.onScrollToEnd();
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollToEndListener(OnScrollToEndListener onScrollToEndListener){
        this.onScrollToEndListener = onScrollToEndListener;
    }

    public interface OnScrollToEndListener {
        void onScrollToEnd();
    }
}
