/*
 * Shows the schedule of one day as a list. onCreateView wires a ListParser, an adapter over the
 * parser's jsonList and a MultiStateView, then requests the day from the API. Results come back
 * through onLoadDataFromSourceListener, whose callbacks switch the MultiStateView between LOADING,
 * OK, EMPTY and NETWORK_ERROR and refresh the adapter. The parser's jsonList is shared state: the
 * adapter draws it, the row click handler indexes into it, and each view-state check tests whether
 * it is empty. Row taps, and link taps inside a row, push a ScheduleDetailsFragment or
 * PeopleDetailsFragment through AppMainActivity.
 */
package com.belnorix.ses.modules.content.schedule;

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
import com.belnorix.ses.modules.content.scheduledetails.ScheduleDetailsFragment;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListFragment extends CenterFragment {
	// RELATED TO DATA
	ListParser parser;

	// RELATED TO UI
	View parentView;

	ListView plListView;
	ScheduleListAdapter adapter;

	boolean isBusy;
	MultiStateView msView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// basics
		setRetainInstance(true); // NOT TO BE DESTROYED ON ROTATION
		parentView = inflater.inflate(R.layout.schedule_list_fragment, container, false);

		// specific to this fragment
		initParser();
		// Set before loadData so the load callbacks below are in place when results arrive.
		initOnLoadDataFromSourceListener();

		// Needs the parser from initParser, because the adapter is built over parser.jsonList.
		initListView();
		initListViewPullToRefresh();

		// Must run before loadData, which calls loadLoading and so touches msView.
		initMSView();
		msView.setViewState(MultiStateView.ViewState.LOADING);
		loadData(true);

		return parentView;
	}

	int dummyCount = 0;

	void initListView() {
		// populate data
		plListView = (ListView) parentView.findViewById(R.id.plListView);
		adapter = new ScheduleListAdapter(getActivity(), parser.jsonList);
		plListView.setAdapter(adapter);

		// listeners
		plListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes parser.jsonList directly, the same list the adapter was
				// given, so rows and data line up.
				JSONObject object = parser.jsonList.get(position);
				int itemID = object.optInt("id");
				// optInt yields 0 when "id" is missing or not numeric, so such rows do nothing
				// when tapped. Only the slug is passed on, unlike the link handler below, which
				// also passes the id.
				if (itemID != 0) {
					String linkSlug = object.optString("slug");
					CenterFragment fragment = new ScheduleDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("slug", linkSlug);
					fragment.setArguments(bundle);
					AppMainActivity.getInstance().pushContent(fragment);
				}
			}
		});

		adapter.setOnLinkClickCallbackListener(new ScheduleListAdapter.OnLinkClickCallbackListener() {
			@Override
			public void onLinkClick(ScheduleLinkedTextView.LinkType linkType, int linkID, int linkIndex, String linkSlug) {
				// Events open schedule details, the three people link types open people details,
				// and any other link type is ignored.
				if (linkType == ScheduleLinkedTextView.LinkType.LINKTYPE_EVENT) {
					// event
					CenterFragment fragment = new ScheduleDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("id", linkID);
					bundle.putString("slug", linkSlug);
					fragment.setArguments(bundle);
					AppMainActivity.getInstance().pushContent(fragment);
				}
				else if (linkType == ScheduleLinkedTextView.LinkType.LINKTYPE_KEYNOTE_SPEAKER ||
						 linkType == ScheduleLinkedTextView.LinkType.LINKTYPE_SPEAKER ||
						 linkType == ScheduleLinkedTextView.LinkType.LINKTYPE_FACILITATOR) {
					// people
					CenterFragment fragment = new PeopleDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("id", linkID);
					bundle.putString("slug", linkSlug);
					fragment.setArguments(bundle);
					AppMainActivity.getInstance().pushContent(fragment);
				}
			}
		});
	}

	void initListViewPullToRefresh() {
	}

	void initMSView() {
		msView = (MultiStateView) parentView.findViewById(R.id.msView);

		// for now, just use same default texts
		msView.showDefaultTexts();

		// retry button callback
		msView.setRetryCallback(new MultiStateView.RetryCallback() {
			@Override
			public void onClick() {
				// trigger retry load data for first page
				msView.setViewState(MultiStateView.ViewState.LOADING);
				// The Handler is bound to the thread handling the click, so loadData runs there
				// one second later while LOADING is already showing.
				final Handler handler = new Handler();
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

	// -------------------------
	// DATA

	void initParser() {
		parser = new ListParser();
	}

	void initOnLoadDataFromSourceListener() {
		onLoadDataFromSourceListener = new OnLoadDataFromSourceListener() {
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
			public void onLoadFailure(Exception e) {
				loadFailure(e);
			}

			@Override
			public void onLoadContents(List<JSONObject> jsonList) {
				// The jsonList argument is not used; loadContents reads parser.jsonList instead. A
				// JSONException is reported like an empty result, which shows the no_more_entries
				// toast.
				try {
					loadContents();
				} catch (JSONException e) {
					loadFetchedEmptyResult();
				}
			}

			@Override
			public void onLoadDetails(JSONObject object) {
			}
		};
	}

	void loadData(final boolean clearData) {
		loadLoading();
		// Requires a "day" argument. The continuation runs on failure too, so loadDataFromTask can
		// report it.
		String day = getArguments().getString("day");
		APIManager.getInstance().events.doFetchSpecificDay(day).continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
			@Override
			public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
				Log.e("TASK", String.valueOf(task.getResult()));
				// The shared parser, the single key "schedules" and clearData are handed to
				// loadDataFromTask. The continuation returns the same task unchanged.
				loadDataFromTask(parser, task, new ArrayList<String>(Arrays.asList("schedules")), clearData);
				return task;
			}
		});
	}
	void loadEmptyData(boolean clearData) {
		// check busy
		if (!isBusy) {
			// load
			loadLoading();
			// Reads a bundled empty-schedule file instead of the network, and only when not busy.
			loadDataFromSource(parser, "json/schedule_list_empty.json", new ArrayList<String>(Arrays.asList("schedules")), clearData);
		}
	}

	void loadLoading() {
		List<JSONObject> jsonList = parser.jsonList;
		// Shows the full-screen spinner only when nothing is listed yet, so a reload keeps
		// existing rows visible.
		if (jsonList.size() <= 0) {
			msView.setViewState(MultiStateView.ViewState.LOADING);
		}
	}

	void loadFailure(Exception e) {
		// not busy anymore
		isBusy = false;
		// set state
		List<JSONObject> jsonList = parser.jsonList;
		// NETWORK_ERROR, with its retry button, appears only if no rows are shown; otherwise the
		// failure leaves the current list in place.
		if (jsonList.size() <= 0) {
			msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
		}
	}

	void loadFetchedEmptyResult() {
		// not busy anymore
		isBusy = false;
		// Only a toast; the view state is left as it was.
		Toast.makeText(getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
	}

	void loadContents() throws JSONException {
		// not busy anymore
		isBusy = false;
		// set state
		List<JSONObject> jsonList = parser.jsonList;
		// Chooses EMPTY or OK from the parser's list size. notifyDataSetChanged is needed because
		// the adapter was built over parser.jsonList and must be told to redraw.
		if (jsonList.size() <= 0) {
			msView.setViewState(MultiStateView.ViewState.EMPTY);
		} else {
			msView.setViewState(MultiStateView.ViewState.OK);
			// refresh
			adapter.notifyDataSetChanged();
		}
	}

	// ----------------------------------------------------------------------------------------
	// MISC

	void runAction1() {
	}
}
