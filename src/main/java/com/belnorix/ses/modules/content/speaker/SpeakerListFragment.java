/*
 * Builds a speaker list by fetching four people groups one after another and merging them into one
 * JSON object under "people", which goes to loadDataFromTask along with the shared parser. The
 * parser's jsonList is the same list object the SpeakerListAdapter reads. The onLoadContents
 * callback set in initParser runs loadContents, which switches the MultiStateView to EMPTY or OK
 * and refreshes the adapter; failures and empty results go to loadFailure and
 * loadFetchedEmptyResult instead. onCreateView must create the parser before the list view, and
 * the state view before loadData, because the later steps read both.
 */
package com.belnorix.ses.modules.content.speaker;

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
import com.belnorix.ses.modules.content.peopledetails.PeopleDetailsFragment;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListFragment extends CenterFragment {

    ListParser parser;

    View parentView;

    ListView plListView;
    SpeakerListAdapter adapter;

    MultiStateView msView;
    boolean isBusy;

    int dummyCount = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment object survives configuration changes, but onCreateView still runs for each
        // new view, so it creates a new parser and starts a new fetch each time.
        this.setRetainInstance(true);

        // Inflate as a listview instead of gridview
        this.parentView = inflater.inflate(R.layout.speaker_list_fragment, container, false);

        // Must run first: initListView gives parser.jsonList to the adapter, and loadLoading reads
        // the same list.
        this.initParser();

        this.initOnLoadDataFromSourceListener();

        this.initListView();
        this.initListViewPullToRefresh();
        // Must come before the next line and loadData, because both use msView.
        this.initMSView();

        // Load data from REST API
        this.msView.setViewState(MultiStateView.ViewState.LOADING);
        this.loadData(true);

        return this.parentView;
    }

    void initListView() {
        plListView = (ListView) this.parentView.findViewById(R.id.plListView);
        // The adapter holds the parser's own list object, not a copy, so a notifyDataSetChanged in
        // loadContents is enough to show rows added to it.
        adapter = new SpeakerListAdapter(getActivity(), parser.jsonList);
        plListView.setAdapter(adapter);
        plListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's isEnabled turns off rows whose id is 0 or below, including the -2
                // section headers, so clicks that reach here come from speaker rows.
                JSONObject item = parser.jsonList.get(position);
                int linkID = item.optInt("id");
                String speaker_url = item.optString("url");
                // The details screen receives the numeric id and the slug that APIManager derives
                // from the item's url, under the keys "id" and "slug".
                String slug = APIManager.getInstance().getPeopleSlugFromURL(speaker_url);


                CenterFragment secondFragment = new PeopleDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", linkID);
                bundle.putString("slug", slug);
                secondFragment.setArguments(bundle);
                AppMainActivity.getInstance().pushContent(secondFragment);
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
        // load-more and details callbacks do nothing on this screen.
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
                    // A JSONException from loadContents is handled as an empty result, so the user
                    // sees the no-more-entries toast.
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

        // The spinner appears only when nothing is listed yet, so a reload over existing rows
        // leaves them on screen.
        this.loadLoading();

        // Keynote speakers, speakers, facilitators and respondents are fetched one after another into one list
        final JSONArray peopleArray = new JSONArray();
        // Each continuation runs on failure too, so the later fetches still start and a failed
        // respondents fetch reaches loadDataFromTask, which reports it.
        APIManager.getInstance().keynoteSpeakers.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {

                Log.e("TASK", String.valueOf(task.getResult()));

                // Now lets add the people list
                if (task.getResult() != null) {
                    // Bolts returns a null result for a faulted or cancelled task, and
                    // optJSONArray returns null when "people" is missing; in either case this
                    // group adds nothing.
                    JSONArray people = task.getResult().optJSONArray("people");
                    for (int i=0; people != null && i<people.length();i++) {
                        JSONObject person = people.getJSONObject(i);
                        peopleArray.put(person);
                    }
                }

                // Now lets fetch another task and add to the array
                APIManager.getInstance().speakers.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
                    @Override
                    public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                        // This runs only after the keynote continuation has appended its people,
                        // so the merged array keeps the group order: keynote speakers, speakers,
                        // facilitators, respondents.
                        Log.e("TASK", String.valueOf(task.getResult()));

                        // Now lets add the people list
                        if (task.getResult() != null) {
                            JSONArray people = task.getResult().optJSONArray("people");
                            for (int i=0; people != null && i<people.length();i++) {
                                JSONObject person = people.getJSONObject(i);
                                peopleArray.put(person);
                            }
                        }

                        // Now lets fetch another task and add to the array
                        APIManager.getInstance().facilitators.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
                            @Override
                            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                                Log.e("TASK", String.valueOf(task.getResult()));

                                // Now lets add the people list
                                if (task.getResult() != null) {
                                    JSONArray people = task.getResult().optJSONArray("people");
                                    for (int i=0; people != null && i<people.length();i++) {
                                        JSONObject person = people.getJSONObject(i);
                                        peopleArray.put(person);
                                    }
                                }

                                // Now lets fetch another task and add to the array
                                APIManager.getInstance().respondents.doFetch().continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
                                    @Override
                                    public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                                        Log.e("TASK", String.valueOf(task.getResult()));

                                        // Now lets add the people list
                                        if (task.getResult() != null) {
                                            JSONArray people = task.getResult().optJSONArray("people");
                                            for (int i=0; people != null && i<people.length();i++) {
                                                JSONObject person = people.getJSONObject(i);
                                                peopleArray.put(person);
                                            }
                                        }

                                        // Now lets process this
                                        JSONObject response = new JSONObject();
                                        // The merged array goes under "people", the same key named
                                        // in the list passed next. For example, groups of 2, 5, 0
                                        // and 3 people give one array of 10.
                                        response.put("people",peopleArray);
                                        loadDataFromTask(parser, task, response, new ArrayList<String>(Arrays.asList("people")), clearData);

                                        return task;
                                    }
                                });

                                return task;
                            }

                    });

                        return task;
                    }
                });


                // Each continuation returns its own input task, and nothing waits on the outer
                // chain, so loadData returns as soon as the first fetch has started.
                return task;
            }
        });

    }

    void loadEmptyData(boolean clearData) {
        // Skipped while isBusy is true; loadFailure, loadFetchedEmptyResult and loadContents set
        // it back to false.
        if (this.isBusy) return;
        this.loadLoading();
        // Reads a local source path under the "people" key instead of calling APIManager.
        this.loadDataFromSource(this.parser, "json/speaker_list_empty.json",
                new ArrayList<String>(Arrays.asList("people")), clearData);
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
        // state replace the list.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.LOADING);
        }

    }

    void loadFailure(Exception ex) {

        // Busy is done
        this.isBusy = false;
        List<JSONObject> jsonList = this.parser.jsonList;

        // The error view only replaces an empty list; if rows are already shown, a failed reload
        // leaves them in place.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
        }

    }

    void loadFetchedEmptyResult() {

        // Busy is done
        this.isBusy = false;
        // The MultiStateView stays as it was; only a short toast with the localized
        // "no_more_entries" text appears.
        Toast.makeText(this.getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
    }

    void loadContents() throws JSONException {

        // Busy is done
        this.isBusy = false;
        List<JSONObject> jsonList = this.parser.jsonList;

        // An empty list after loading shows the EMPTY state. Otherwise the state becomes OK and
        // notifyDataSetChanged redraws the rows from the shared jsonList.
        if (jsonList.size() <= 0) {
            this.msView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            this.msView.setViewState(MultiStateView.ViewState.OK);
            this.adapter.notifyDataSetChanged();
        }

    }
}
