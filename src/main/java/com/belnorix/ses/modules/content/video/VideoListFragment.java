/*
 * Shows a list of videos fetched from APIManager's videos endpoint and opens the chosen video
 * through an intent. loadData passes the fetched task to loadDataFromTask with the "items" key and
 * the parser whose jsonList the VideoListAdapter also holds. The onLoadContents callback set in
 * initParser runs loadContents, which switches the MultiStateView to EMPTY or OK and refreshes the
 * adapter; failures and empty results go to loadFailure and loadFetchedEmptyResult. onCreateView
 * creates the parser before the list view and the state view before loading, because the later
 * steps read both.
 */
package com.belnorix.ses.modules.content.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends CenterFragment {

    ListParser parser;

    View parentView;

    ListView plListView;
    VideoListAdapter adapter;

    MultiStateView msView;
    boolean isBusy;

    int dummyCount = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment object survives configuration changes, but each new view runs this again,
        // creating a new parser and a new fetch.
        this.setRetainInstance(true);

        // Inflate as a listview instead of gridview
        this.parentView = inflater.inflate(R.layout.video_list_fragment, container, false);

        // Must run first, because initListView and loadLoading both read parser.jsonList.
        this.initParser();

        this.initOnLoadDataFromSourceListener();

        this.initListView();
        this.initListViewPullToRefresh();
        this.initMSView();

        // Load data from REST API
        this.msView.setViewState(MultiStateView.ViewState.LOADING);
        this.loadData(true);

        return this.parentView;
    }

    void initListView() {
        plListView = (ListView) this.parentView.findViewById(R.id.plListView);
        // The adapter holds the parser's own list object, so notifyDataSetChanged in loadContents
        // shows whatever has been added to it.
        adapter = new VideoListAdapter(getActivity(), parser.jsonList);
        plListView.setAdapter(adapter);
        plListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends snippet.resourceId.videoId to the watch URL prefix, and the ACTION_VIEW
                // intent lets whichever app is registered for that URL open it.
                String videoURL = parser.jsonList.get(position).optJSONObject("snippet").optJSONObject("resourceId").optString("videoId");
                videoURL = "http://www.youtube.com/watch?v="+videoURL;

                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL)));
            }
        });
    }

    void initListViewPullToRefresh() {

    }

    void initMSView() {
        this.msView = (MultiStateView) this.parentView.findViewById(R.id.msView);
        this.msView.showDefaultTexts();
        this.msView.setRetryCallback(new MultiStateView.RetryCallback() {
            public void onClick() {
                // The loading view appears at once, and the refetch with clearData true starts
                // 1000 ms later on the looper of the thread that handled the retry click.
                msView.setViewState(MultiStateView.ViewState.LOADING);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        dummyCount = 0;
                        loadData(true);
                    }
                }, 1000);

            }
        });
    }

    void initParser() {
        this.parser = new ListParser();
        // Each callback passes the result on to one of this fragment's state methods; the refresh,
        // load-more and details callbacks do nothing here.
        this.onLoadDataFromSourceListener = new OnLoadDataFromSourceListener() {

            @Override
            public void onLoadRefreshComplete() {
            }

            @Override
            public void onLoadMoreComplete() {

            }

            @Override
            public void onLoadFetchedEmptyResult() {
                loadFetchedEmptyResult();
            }

            @Override
            public void onLoadFailure(Exception ex) {
                loadFailure(ex);
            }

            @Override
            public void onLoadContents(List<JSONObject> jsonObjects) {

                try {
                    // A JSONException from loadContents is handled as an empty result, which shows
                    // the no-more-entries toast.
                    loadContents();
                } catch (JSONException e) {

                    loadFetchedEmptyResult();
                }
            }

            @Override
            public void onLoadDetails(JSONObject response) {
            }

        };

    }



    void initOnLoadDataFromSourceListener() {

    }

    void loadData(boolean clearData) {

        // The spinner appears only while nothing is listed, so existing rows stay visible during a
        // reload.
        this.loadLoading();

        // continueWith runs on failure too, so loadDataFromTask can report it.
        APIManager.getInstance().videos.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK", String.valueOf(task.getResult()));
                // The parser is pointed at the response's "items" key; both callers here pass
                // clearData as true.
                loadDataFromTask(parser, task, new ArrayList<String>(Arrays.asList("items")), clearData);
                return task;
            }
        });

    }

    void loadEmptyData(boolean clearData) {
        // Skipped while isBusy is true; the three load-result methods below set it back to false.
        if (this.isBusy) return;
        this.loadLoading();
        // Reads a local source path under the "videos" key instead of calling APIManager.
        this.loadDataFromSource(this.parser, "json/video_list_empty.json",
                new ArrayList<String>(Arrays.asList("videos")), clearData);
    }

    // ***
    // Place additional actions here that needs to be executed uniquely from detail fragment

    void runAction1(){

    }

    // ***
    // Default actions below. Modify at your own risk.

    void loadLoading() {
        List<JSONObject> jsonList = this.parser.jsonList;

        // A size of zero means nothing is displayed yet; only then does the full-screen loading
        // state appear.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.LOADING);
        }

    }

    void loadFailure(Exception ex) {

        // Busy is done
        this.isBusy = false;
        List<JSONObject> jsonList = this.parser.jsonList;

        // The error view appears only when the list is empty; if rows are already shown, they stay
        // after a failed reload.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
        }

    }

    void loadFetchedEmptyResult() {

        // Busy is done
        this.isBusy = false;
        // The MultiStateView is not changed; only a short toast with the localized
        // "no_more_entries" text is shown.
        Toast.makeText(this.getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
    }

    void loadContents() throws JSONException {

        // Busy is done
        this.isBusy = false;
        List<JSONObject> jsonList = this.parser.jsonList;

        // An empty list after loading shows the EMPTY state. Otherwise the state becomes OK and
        // the adapter redraws from the shared jsonList.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            this.msView.setViewState(MultiStateView.ViewState.OK);
            this.adapter.notifyDataSetChanged();
        }

    }
}
