package com.belnorix.ses.modules.content.scheduledetails;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.AppMainActivity;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.content.peopledetails.PeopleDetailsFragment;
import com.belnorix.ses.modules.html.HtmlElem;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailsFragment extends CenterFragment {
	// RELATED TO DATA
	ListParser parser;

	// RELATED TO UI
	View parentView;

	boolean isBusy;
	MultiStateView msView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// basics
		setRetainInstance(true); // NOT TO BE DESTROYED ON ROTATION
		parentView = inflater.inflate(R.layout.schedule_details_fragment, container, false);

		// specific to this fragment
		initParser();
		// Set before loadData so the detail callbacks are ready when results arrive.
		initOnLoadDataFromSourceListener();

		// Must precede loadData, whose loadLoading call uses msView.
		initMSView();
		msView.setViewState(MultiStateView.ViewState.LOADING);
		loadData(true);

		return parentView;
	}

	int dummyCount = 0;

	void initMSView() {
		msView = (MultiStateView) parentView.findViewById(R.id.msView);

		// for now, just use same default texts
		msView.showDefaultTexts();

		// retry button callback
		msView.setRetryCallback(new MultiStateView.RetryCallback() {
			@Override
			public void onClick() {
				// trigger retry load data
				msView.setViewState(MultiStateView.ViewState.LOADING);
				// LOADING shows at once, and loadData reruns one second later on the clicking
				// thread's Handler.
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
				// nothing for this case
			}

			@Override
			public void onLoadDetails(JSONObject object) {
				// Detail loads report here. A JSONException from loadContents is shown as the
				// no_more_entries toast.
				try {
					loadContents();
				} catch (JSONException e) {
					loadFetchedEmptyResult();
				}
			}
		};
	}

	void loadData(final boolean clearData) {
		loadLoading();

		// The "slug" argument is the one ScheduleListFragment and runAction1 put in the Bundle.
		String slug = getArguments().getString("slug");
		// continueWith runs on failure too, so loadDataDetailsFromTask can report it.
		APIManager.getInstance().eventSingle.doFetch(slug).continueWith(new Continuation<JSONObject, Task<JSONObject>>() {
			@Override
			public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
				Log.e("TASK", String.valueOf(task.getResult()));
				// Stored before loadDataDetailsFromTask so that the null checks in loadLoading,
				// loadFailure and loadContents see this fetch's result.
				parser.jsonObject = task.getResult();
				loadDataDetailsFromTask(parser, task);
				return task;
			}
		});
	}

	void loadEmptyData(boolean clearData) {
		// check busy
		if (!isBusy) {
			// load
			loadLoading();
			// Reads a bundled empty-details file instead of the network, and only when not busy.
			loadDataDetailsFromSource(parser, "json/schedule_details_empty.json");
		}
	}

	void loadLoading() {
		JSONObject jsonObject = parser.jsonObject;
		// Spinner only before any event has been stored; later reloads keep the rendered page.
		if (jsonObject == null) {
			msView.setViewState(MultiStateView.ViewState.LOADING);
		}
	}

	void loadFailure(Exception e) {
		// not busy anymore
		isBusy = false;
		// set state
		JSONObject jsonObject = parser.jsonObject;
		// NETWORK_ERROR only while no event object is stored.
		if (jsonObject == null) {
			msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
		}
	}

	void loadFetchedEmptyResult() {
		// not busy anymore
		isBusy = false;
		Toast.makeText(getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
	}

	void loadContents() throws JSONException {
		// not busy anymore
		isBusy = false;
		// set state
		JSONObject jsonObject = parser.jsonObject;
		// EMPTY when the fetch stored no object; otherwise OK, and the page is built.
		if (jsonObject == null) {
			msView.setViewState(MultiStateView.ViewState.EMPTY);
		} else {
			msView.setViewState(MultiStateView.ViewState.OK);
			// refresh
			refreshDetails();
		}
	}

	// -------------------------

	void refreshDetails() {
		WebView wv = (WebView) parentView.findViewById(R.id.event_content);
		// A new client is installed on each refresh; it decides what taps on the generated links
		// do.
		wv.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("action0://")) {
					// just a dummy
				} else if(url.startsWith("action1://")) {
					// do action
					String slug = Uri.parse(url).getQueryParameter("slug");
					runAction1(slug);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});

		// optString returns an empty string for missing keys, so absent fields render as blanks.
		String eventTitle = parser.jsonObject.optString("event_title");
		String eventContent = parser.jsonObject.optString("content");
		String eventTime = parser.jsonObject.optString("time");
		String eventVenue = parser.jsonObject.optString("venue");

		String htmlString = "";

		htmlString += HtmlElem.htmlHead("");
		// The title is HTML-escaped inside the bold tag, while content is inserted as-is so its
		// own markup renders.
		htmlString += HtmlElem.HtmlText("<b>"+TextUtils.htmlEncode(eventTitle)+"</b>","20pt","0,0,0");
		htmlString += HtmlElem.HtmlText(eventContent,"10pt","0,0,0");

		// speaker part
		String speakerContent = "";

		if (parser.jsonObject != null) {
			try {
				// getJSONArray throws if "people" is missing or not an array. The catch below then
				// keeps whatever speakerContent was built so far, and the page still loads.
				JSONArray peopleArray = parser.jsonObject.getJSONArray("people");
				if (peopleArray != null) {
					for (int i = 0; i < peopleArray.length(); i++) {
						JSONObject item = peopleArray.getJSONObject(i);

						// get data
						String speakerName = item.optString("speaker_name", "");
						String speakerTitle = item.optString("speaker_title", "");
						String speakerAvatar = item.optString("speaker_avatar", "");
						String speakerRole = item.optString("speaker_role", "");
						String speakerRoleI18n = i18nParser.getInstance().getI18n(speakerRole);

						String speakerPermalink = item.optString("url", "");
						// The person's slug is derived from their "url" field through APIManager.
						String slug  = APIManager.getInstance().getPeopleSlugFromURL(speakerPermalink);

						// check avatar
						boolean hasAvatar = true;
						// Without an avatar the entry links to action0, so tapping it does
						// nothing.
						if (speakerAvatar == null || speakerAvatar.equals("")) {
							hasAvatar = false;
						}

						// UI
						speakerAvatar = Cacher.getInstance().fetchLocalPath(speakerAvatar, true);

						// role header whenever the role changes
						if (i > 0) {
							JSONObject prevObject = peopleArray.getJSONObject(i - 1);
							String prevRole = prevObject.optString("speaker_role", "");
							if (!speakerRole.equals(prevRole)) {
								speakerContent += HtmlElem.HtmlText("<br><p>" + speakerRoleI18n + "</p>", "12pt", "120,120,120");
							}
						} else {
							speakerContent += HtmlElem.HtmlText("<br><p>" + speakerRoleI18n + "</p>", "12pt", "120,120,120");
						}

						// Uri.encode keeps the slug intact inside the query string, and
						// getQueryParameter in the client decodes it back.
						if (hasAvatar) {
							// item
							speakerContent += String.format("<a href='action1://?slug=%s'>", Uri.encode(slug));
						} else {
							// item
							speakerContent += String.format("<a href='action0://?slug=%s'>", Uri.encode(slug));
						}

						// Each person is a one-row table, with the avatar in the left cell and the
						// escaped name and title in the right, all wrapped in the link.
						speakerContent += HtmlElem.tableStart();
						speakerContent += HtmlElem.cellStart("middle");
						speakerContent += HtmlElem.HtmlImage(speakerAvatar, "100px");
						speakerContent += HtmlElem.cellEnd();

						speakerContent += HtmlElem.cellStart("top");
						speakerContent += HtmlElem.HtmlText("<br>", "8pt", "0,0,0");
						speakerContent += HtmlElem.HtmlText("" + TextUtils.htmlEncode(speakerName), "12pt", "0,0,0");
						speakerContent += HtmlElem.HtmlText("<br>" + TextUtils.htmlEncode(speakerTitle), "10pt", "0,0,0");
						speakerContent += HtmlElem.cellEnd();

						speakerContent += HtmlElem.tableEnd();

						// item
						speakerContent += "</a>";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		htmlString += speakerContent;

		// load
		wv.loadDataWithBaseURL("file://", htmlString, "text/html", "UTF-8", null);
	}

	/**
	 * Passes only the slug parsed from the action1 link; no id is set.
	 */
	void runAction1(String slug) {
		PeopleDetailsFragment fragment = new PeopleDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("slug", slug);
		fragment.setArguments(bundle);
		AppMainActivity.getInstance().pushContent(fragment);
	}
}
