/*
 * Shows one news item: it fetches the item whose integer id comes in the "itemID" argument, keeps
 * the JSON result on the parser, and renders its title and content as HTML in a WebView.
 * onCreateView must run initParser before initMSView and loadData, since loadLoading reads
 * parser.jsonObject and the view states need msView. The outcome handlers set on the inherited
 * onLoadDataFromSourceListener choose the MultiStateView state. Whether parser.jsonObject is null
 * decides between the loading, error, empty and content states.
 */
package com.belnorix.ses.modules.content.newsdetails;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.html.HtmlElem;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsFragment extends CenterFragment {
    View parentView;
    MultiStateView msView;

    ListParser parser;
    /**
     * Read only by loadEmptyData, which skips its load while this is true; each outcome handler
     * resets it to false.
     */
    boolean isBusy;

    int dummyCount = 0;

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Keeps this fragment instance across configuration changes, but the views are still
        // rebuilt and the fetch repeated each time onCreateView runs.
        setRetainInstance(true);

        parentView = inflater.inflate(R.layout.news_details_fragment, container, false);

        initParser();
        initOnLoadDataFromSourceListener();
        initMSView();

        // Set here whatever the parser holds, whereas loadLoading switches to loading only when no
        // item is held.
        msView.setViewState(MultiStateView.ViewState.LOADING);
        loadData(true);

        return parentView;

    }

    void initMSView () {
        msView = (MultiStateView) parentView.findViewById(R.id.msView);
        msView.showDefaultTexts();
        msView.setRetryCallback ( new MultiStateView.RetryCallback() {
            @Override
            public void onClick() {
                msView.setViewState(MultiStateView.ViewState.LOADING);

                // Handler() binds to the current thread's Looper, so the delayed reload runs on
                // the thread that invoked onClick, one second later.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dummyCount = 0;
                        loadData(true);
                    }
                }, 1000);
            }
        });
    }

    void initParser () {
        /**
         *
         * CALLED WHEN ALL DATA LOADING IS RECEIVED, PARSED, AND EVERYTHING IS DONE
         *
         */
        parser = new ListParser();
        // Outcome callbacks for the inherited loader. onLoadDetails ignores its argument and
        // renders from parser.jsonObject, which loadData fills before handing the task over. A
        // JSONException while rendering is reported as an empty result.
        onLoadDataFromSourceListener = new OnLoadDataFromSourceListener() {
            @Override
            public void onLoadFetchedEmptyResult() {
                loadFetchedEmptyResult();
            }

            @Override
            public void onLoadFailure( Exception ex ) {
                loadFailure(ex);
            }

            @Override
            public void onLoadContents(List<JSONObject> jsonObjectList) {
                // not used
            }

            @Override
            public void onLoadDetails(JSONObject jsonObject) {
                try {
                    loadContents();
                } catch (JSONException ex) {
                    loadFetchedEmptyResult();
                }
            }

            @Override
            public void onLoadRefreshComplete() {
            }

            @Override
            public void onLoadMoreComplete() {
            }
        };
    }

    void initOnLoadDataFromSourceListener () {

    }

    /**
     * Needs an arguments Bundle; a missing "itemID" key makes getInt return 0, so item 0 is
     * requested.
     */
    void loadData( boolean isMoreList ) {
        loadLoading();


        int itemID = getArguments().getInt("itemID");
        // continueWith runs on failure too, so loadDataDetailsFromTask can report it.
        APIManager.getInstance().newsSingle.doFetch(itemID).continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> resultTask) throws Exception {
                Log.e("TASK", String.valueOf(resultTask.getResult()));

                // Bolts returns null from getResult for a failed task, so a failed fetch leaves
                // jsonObject null and the state checks below treat it as nothing loaded.
                parser.jsonObject = resultTask.getResult();

                loadDataDetailsFromTask(parser, resultTask);
                return resultTask;
            }
        });
    }

    void loadEmptyData( boolean isMoreList ) {
        if ( isBusy )
            return;

        loadLoading();

        loadDataDetailsFromSource(parser, "json/schedule_details_empty.json");
    }

    /**
     * Switches to loading only when nothing is held yet, so a reload over an item keeps showing
     * that item.
     */
    void loadLoading () {
        if ( parser.jsonObject == null )
            msView.setViewState(MultiStateView.ViewState.LOADING);
    }

    void loadFailure( Exception ex ) {
        isBusy = false;

        // A failure after an item is already shown keeps that item in place of the error view.
        if ( parser.jsonObject == null )
            msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
    }

    void loadFetchedEmptyResult () {
        isBusy = false;

        Toast.makeText(getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
    }

    void loadContents() throws JSONException {
        isBusy = false;

        if ( parser.jsonObject == null )
            msView.setViewState(MultiStateView.ViewState.EMPTY);
        else {
            msView.setViewState(MultiStateView.ViewState.OK);
            refreshDetails();
        }
    }

    /**
     * optString yields an empty string for a missing key. Title and content are concatenated into
     * the markup as they are, so any HTML they contain is rendered.
     */
    void refreshDetails () {
        WebView webView = (WebView) parentView.findViewById(R.id.event_content);

        String title = parser.jsonObject.optString("title");
        String _content = parser.jsonObject.optString("content");

        String html = "";
        html += HtmlElem.htmlHead("");

        html += HtmlElem.HtmlText("<b>" + title + "</b>", "20pt", "0,0,0");
        html += HtmlElem.HtmlText(_content, "10pt", "0,0,0");

        html += HtmlElem.htmlFoot();

        webView.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", null);
    }
}
