/*
 * Shows news items read from a bundled JSON asset, chosen by locale, as HTML inside a
 * ScrollDetectWebView. The wrapper page loads first, and its onPageFinished marks it ready and
 * starts the first load, because loadData does nothing until then. Each load runs through
 * ListParser in two chained tasks: the first fetches and extracts the news array, and the second
 * reports failure or an empty result and appends the new batch as HTML. Scrolling to the bottom
 * loads the empty-list asset without clearing. The More links use the action1 scheme and are
 * intercepted instead of followed.
 */
package com.belnorix.ses.modules.content.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.content.global.webview.ScrollDetectWebView;
import com.belnorix.ses.modules.html.HtmlElem;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsWebListFragment extends CenterFragment {

    View parentView;
    ListParser parser;
    MultiStateView msView;
    ScrollDetectWebView webView;
    /**
     * Each load outcome resets this flag, and loadData and loadEmptyData start nothing while it is
     * set.
     */
    boolean isBusy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and so the parser's accumulated list, across configuration
        // changes.
        setRetainInstance(true);

        parentView = inflater.inflate(R.layout.news_web_list_fragment, container, false);
        initWebView();
        initWebViewScrollToEnd();
        initMSView();
        initParser();
        // Does nothing at this point, because initListWrapper has just set isListWrapperInited to
        // false. The first real load starts from onPageFinished.
        loadData(true);

        return parentView;
    }


    void initWebView() {
        webView = (ScrollDetectWebView) parentView.findViewById(R.id.webView);

        //Wrapper for the list
        String wrapperHeader = HtmlElem.HtmlText("News<br/>", "28px", "42,42,42");

        webView.initListWrapper(wrapperHeader);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                ScrollDetectWebView scrollDetectWebView = (ScrollDetectWebView) view;
                // The flag lets only the first finished page start a load, and later
                // onPageFinished calls are ignored.
                if (!scrollDetectWebView.isListWrapperInited) {
                    scrollDetectWebView.isListWrapperInited = true;
                    loadData(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Links with the action1 scheme are handled in code and reported as consumed, so
                // the WebView does not try to navigate to them.
                if (url.startsWith("action1://")) {
                    runAction1();
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

    void initWebViewScrollToEnd() {

        // Each scroll to the bottom loads the empty-list asset without clearing, so the items
        // already shown stay on the page.
        webView.setOnScrollToEndListener(new ScrollDetectWebView.OnScrollToEndListener() {
            @Override
            public void onScrollToEnd() {
                //Scrolled to the bottom of the webview
                loadEmptyData(false);
            }
        });
    }

    void initMSView() {
        msView = (MultiStateView) parentView.findViewById(R.id.msView);
        msView.showDefaultTexts();
    }


    void initParser() {
        parser = new ListParser();
    }

    void loadData(final boolean shouldClearData) {
        if (webView.isListWrapperInited && !isBusy) {
            loadLoading();
            // The asset name includes the locale: a locale of en gives
            // json/news_list_index_en.json. The items sit under the key news.
            loadDataFromSource("json/news_list_index_" + LanguagesManager.getLocale() + ".json", new ArrayList<String>(Arrays.asList("news")), shouldClearData);
        }
    }

    void loadEmptyData(final boolean shouldClearData) {
        if (!isBusy) {
            loadLoading();
            loadDataFromSource("json/news_list_empty.json", new ArrayList<String>(Arrays.asList("news")), shouldClearData);
        }
    }


    void loadDataFromSource(String filePath, final ArrayList<String> arrayKeyPaths, final boolean shouldClearData) {
        // The first continuation returns the parser's own task, so the second one waits for the
        // extraction and sees its fault if a key or a type is wrong.
        parser.fetchResponseFromSource(filePath).continueWithTask(new Continuation<JSONObject, Task<List<JSONObject>>>() {
            @Override
            public Task<List<JSONObject>> then(Task<JSONObject> task) throws Exception {
                // A cancelled fetch passes on an empty result. A failed fetch is reported and then
                // passes on null.
                if (!task.isCancelled()) {
                    if (!task.isFaulted()) {
                        return parser.manipulateResponse(task.getResult(), arrayKeyPaths, shouldClearData);
                    } else {
                        Exception e = task.getError();
                        loadFailure(e);
                        return null;
                    }
                }
                return Task.forResult(new ArrayList<JSONObject>());
            }
        }).continueWith(new Continuation<List<JSONObject>, Void>() {

            @Override
            public Void then(Task<List<JSONObject>> task) throws Exception {
                // Faults that reach this point come from manipulateResponse, such as a missing
                // news key. Fetch faults were reported in the first step and arrive here as a null
                // result.
                if (task.isFaulted()) {
                    Exception e = task.getError();
                    loadFailure(e);
                } else {
                    // An empty batch only clears isBusy. The null check keeps a failed fetch from
                    // also being treated as an empty result.
                    if (task.getResult() != null && task.getResult().size() <= 0) {
                        loadFetchedEmptyResult();
                    }
                }

                // A failure has been reported already and leaves nothing to append.
                if (task.getResult() != null) {
                    // An empty batch still reaches appendContents, where it adds no HTML.
                    appendContents(task.getResult());
                }
                return null;
            }
        });

    }


    void loadLoading() {

        // Shows the spinner only while nothing is shown, so loading more items keeps the current
        // ones visible.
        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.LOADING);
        }
    }

    void loadFailure(Exception e) {
        isBusy = false;

        // The error state replaces the page only when no items have been loaded, and later
        // failures leave the list in place.
        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
        }
    }

    void loadFetchedEmptyResult() {
        isBusy = false;

    }

    /**
     * Rebuilds the HTML for every entry in jsonList and replaces the page body. The News header is
     * added again because setHTML also removes the header that initListWrapper placed.
     */
    void loadContents() throws JSONException {
        isBusy = false;

        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {

            //Load contents
            msView.setViewState(MultiStateView.ViewState.OK);

            String htmlString = "";
            String titleStyle = "28px";
            String contentStyle = "12px";
            String colorStr = "42,42,42";
            htmlString += HtmlElem.HtmlText("News<br/>", "28px", "42,42,42");

            for (int i = 0; i < parser.jsonList.size(); i++) {
                JSONObject obj = parser.jsonList.get(i);
                String title = obj.optString("title", "");
                String header = obj.optString("header", "");
                String speaker = obj.optString("speaker", "");
                String speaker_title = obj.optString("speaker_title", "");
                String extract = obj.optString("extract", "");


                // one html block per news item
                htmlString += HtmlElem.HtmlText(title + "<br/>", titleStyle, colorStr);
                htmlString += HtmlElem.HtmlText(header, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText(speaker, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText(speaker_title, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText("<br/>" + extract + "<br/><br/>", contentStyle, colorStr);
                // Each item ends with a More link in the action1 scheme, which
                // shouldOverrideUrlLoading sends to runAction1.
                String detailBtn = "<a href='action1://' style='color:rgb(42,42,42);'>More...</a><br/><br/>";
                htmlString += HtmlElem.HtmlText(detailBtn, contentStyle, colorStr);
            }

            //display the loaded content
            webView.setHTML(htmlString);
        }
    }

    /**
     * Renders only the given batch and appends it after what the page already shows, so the header
     * from initListWrapper stays on top. The state check uses the whole jsonList, not the batch:
     * after a first load of three items, both hold three and three blocks are appended.
     */
    void appendContents(List<JSONObject> list) throws JSONException {
        isBusy = false;

        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {

            //Load contents
            msView.setViewState(MultiStateView.ViewState.OK);

            String htmlString = "";
            String titleStyle = "28px";
            String contentStyle = "12px";
            String colorStr = "42,42,42";

            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.get(i);
                String title = obj.optString("title", "");
                String header = obj.optString("header", "");
                String speaker = obj.optString("speaker", "");
                String speaker_title = obj.optString("speaker_title", "");
                String extract = obj.optString("extract", "");


                // one html block per news item
                htmlString += HtmlElem.HtmlText(title + "<br/>", titleStyle, colorStr);
                htmlString += HtmlElem.HtmlText(header, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText(speaker, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText(speaker_title, contentStyle, colorStr);
                htmlString += HtmlElem.HtmlText("<br/>" + extract + "<br/><br/>", contentStyle, colorStr);
                String detailBtn = "<a href='action1://' style='color:rgb(42,42,42);'>More...</a><br/><br/>";
                htmlString += HtmlElem.HtmlText(detailBtn, contentStyle, colorStr);
            }

            //append the loaded content to the end
            webView.appendHTML(htmlString);
        }
    }

    void runAction1() {

    }

}
