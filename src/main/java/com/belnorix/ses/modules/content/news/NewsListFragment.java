/*
 * Shows the news list fetched through APIManager in a ListView, inside a MultiStateView that
 * switches between loading, error, empty and content states. onCreateView builds the parser first,
 * because the adapter wraps parser.jsonList by reference. It then builds the list and the state
 * view, and only then starts loading. Load outcomes come back through
 * onLoadDataFromSourceListener, which maps them to loadContents, loadFetchedEmptyResult and
 * loadFailure, and these update the state view and the adapter. Tapping a row opens
 * NewsDetailsFragment for that item's id.
 */
package com.belnorix.ses.modules.content.news;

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

import com.belnorix.ses.AppMainActivity;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.content.newsdetails.NewsDetailsFragment;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends CenterFragment {

    View parentView;
    ListParser parser;
    MultiStateView msView;
    ListView plListView;
    NewsListAdapter adapter;
    /**
     * Each load outcome clears this flag, and loadEmptyData starts nothing while it is set.
     */
    boolean isBusy;
    /**
     * Reset to zero before each retry.
     */
    int dummyCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it parser.jsonList, across configuration changes
        // such as rotation.
        setRetainInstance(true);

        parentView = inflater.inflate(R.layout.news_list_fragment, container, false);
        initParser();
        initOnLoadDataFromSourceListener();
        initListView();
        initMSView();
        // Set here unconditionally, because loadLoading only shows the spinner when the list is
        // empty.
        msView.setViewState(MultiStateView.ViewState.LOADING);
        loadData(true);

        return parentView;
    }


    void initListView() {
        plListView = (ListView) parentView.findViewById(R.id.plListView);
        adapter = new NewsListAdapter(getActivity(), parser.jsonList);
        plListView.setAdapter(adapter);

        plListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the adapter's header row, so list entries start at position 1.
                if (position > 0) {
                    JSONObject obj = parser.jsonList.get(position - 1);
                    int item_id = obj.optInt("id");
                    // optInt returns 0 when id is missing or not a number, so tapping such a row
                    // opens nothing.
                    if (item_id != 0) {
                        CenterFragment newsDetailsFragment = new NewsDetailsFragment();

                        Bundle args = new Bundle();
                        args.putInt("itemID", item_id);

                        newsDetailsFragment.setArguments(args);

                        AppMainActivity.getInstance().pushContent(newsDetailsFragment);
                    }

                }
            }
        });

    }

    void initListViewPullToRefresh() {

    }


    void initMSView() {
        msView = (MultiStateView) parentView.findViewById(R.id.msView);
        msView.showDefaultTexts();
        msView.setRetryCallback(new MultiStateView.RetryCallback() {
            @Override
            public void onClick() {
                msView.setViewState(MultiStateView.ViewState.LOADING);

                Handler handler = new Handler();
                // After a one-second delay the list is reloaded with clearing, which replaces any
                // entries kept from before.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dummyCount = 0;
                        loadData(true);
                    }
                }, 1000);
            }
        });
    }


    void initParser() {
        parser = new ListParser();
        // Assigned here, before loadData runs, so the load outcomes reach these handlers.
        onLoadDataFromSourceListener = new OnLoadDataFromSourceListener() {
            @Override
            public void onLoadDetails(JSONObject returnedObject) {

            }

            @Override
            public void onLoadContents(List<JSONObject> returnedList) {
                try {
                    loadContents();
                } catch (JSONException e) {
                    loadFetchedEmptyResult();
                }
            }

            @Override
            public void onLoadFetchedEmptyResult() {
                loadFetchedEmptyResult();
            }

            @Override
            public void onLoadFailure(Exception e) {
                loadFailure(e);
            }

            @Override
            public void onLoadMoreComplete() {

            }

            @Override
            public void onLoadRefreshComplete() {

            }
        };


    }

    void initOnLoadDataFromSourceListener() {

    }


    void loadData(final boolean shouldClearData) {
        loadLoading();

        // continueWith runs on failure too, so loadDataFromTask can report it.
        APIManager.getInstance().news.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK", String.valueOf(task.getResult()));

                // A new mutable ArrayList is built for each call, because
                // ListParser.getArrayFromJSONObject removes keys from the list it is given. The
                // items sit under the key posts.
                loadDataFromTask(parser, task, new ArrayList<String>(Arrays.asList("posts")), shouldClearData);
                return task;
            }
        });
    }

    void loadEmptyData(final boolean shouldClearData) {
        if (!isBusy) {
            loadLoading();
            // Loads the empty-list asset with the items under the key news.
            loadDataFromSource(parser, "json/news_list_empty.json", new ArrayList<String>(Arrays.asList("news")), shouldClearData);
        }
    }

    void loadLoading() {

        // Shows the spinner only when nothing is displayed yet, so a reload over existing items
        // keeps them visible.
        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.LOADING);
        }
    }

    void loadFailure(Exception e) {
        isBusy = false;

        // The error screen appears only when there is nothing to show, so a failed reload leaves
        // loaded items in place.
        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
        }
    }

    void loadFetchedEmptyResult() {
        isBusy = false;
        String noMoreStr = i18nParser.getInstance().getI18n("no_more_entries");
        // Tells the user there are no more entries, using the text from the i18n key
        // no_more_entries.
        Toast.makeText(getActivity(), noMoreStr, Toast.LENGTH_SHORT).show();
    }

    void loadContents() throws JSONException {
        isBusy = false;

        // jsonList has already been filled when this runs, so its size decides between the empty
        // state and the list. The adapter shares this list, so notifying it is enough to redraw
        // the rows.
        if (parser.jsonList.size() <= 0) {
            msView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {

            //Load contents
            msView.setViewState(MultiStateView.ViewState.OK);

            //notify the content has changed
            adapter.notifyDataSetChanged();
        }
    }

    void runAction1() {

    }

}
