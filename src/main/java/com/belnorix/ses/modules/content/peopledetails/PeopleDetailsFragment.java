/*
 * Shows one person's profile: it fetches the entry named by the "slug" argument, stores the JSON
 * on the parser, and fills the header, name, job title, position and biography text views. An
 * avatar image is loaded asynchronously alongside them. Lifecycle and state handling follow the
 * news details screen: initParser must run before initMSView and loadData. The handlers set on the
 * inherited onLoadDataFromSourceListener choose the MultiStateView state, and a null
 * parser.jsonObject means nothing is loaded yet.
 */
package com.belnorix.ses.modules.content.peopledetails;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.content.global.tools.HtmlFormatter;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleDetailsFragment extends CenterFragment {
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
        // Keeps this fragment instance across configuration changes, yet each onCreateView still
        // rebuilds the views and fetches again.
        setRetainInstance(true);

        parentView = inflater.inflate(R.layout.people_details_fragment, container, false);

        initParser();
        initOnLoadDataFromSourceListener();
        initMSView();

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

                // Handler() binds to the current thread's Looper, so the reload runs on the thread
                // that invoked onClick after one second.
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
        // renders from parser.jsonObject, which loadData sets before handing the task over. A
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

    void loadData( boolean isMoreList ) {
        loadLoading();

        // A missing "slug" argument makes getString return null, which is passed to doFetch as it
        // is.
        String slug = getArguments().getString("slug");
        // The continuation runs on failure too, so the shared loader can report it. The result is
        // stored on the parser before the shared loader handles it, since loadContents tests it
        // for null.
        APIManager.getInstance().peopleSingle.doFetch(slug).continueWith(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> resultTask) throws Exception {
                Log.e("TASK", String.valueOf(resultTask.getResult()));

                parser.jsonObject = resultTask.getResult();

                loadDataDetailsFromTask(parser, resultTask);
                return resultTask;
            }
        });
    }

    /**
     * Skipped while isBusy is true. Otherwise it shows loading if nothing is held and asks the
     * inherited loader to read the local speaker_details_empty.json in place of a fetch.
     */
    void loadEmptyData( boolean isMoreList ) {
        if ( isBusy )
            return;

        loadLoading();

        loadDataDetailsFromSource(parser, "json/speaker_details_empty.json");
    }

    /**
     * Switches to loading only when nothing is held, so a reload keeps the current profile
     * visible.
     */
    void loadLoading () {
        if ( parser.jsonObject == null )
            msView.setViewState(MultiStateView.ViewState.LOADING);
    }

    void loadFailure( Exception ex ) {
        isBusy = false;

        // A failure after a profile is shown keeps that profile in place of the error view.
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
     * Reads every field from parser.jsonObject, so call it only when that object is non-null, as
     * loadContents does; missing keys give empty text.
     */
    void refreshDetails () {
        TextView headerTitle = (TextView) parentView.findViewById(R.id.people_header_title);
        ImageView avatar = (ImageView) parentView.findViewById(R.id.people_avatar);
        TextView title = (TextView) parentView.findViewById(R.id.people_title);
        TextView jobTitle = (TextView) parentView.findViewById(R.id.people_job_title);
        TextView jobPosition = (TextView) parentView.findViewById(R.id.people_job_position);
        TextView content = (TextView) parentView.findViewById(R.id.people_contents);

        String _title = parser.jsonObject.optString("title");
        String _jobTitle = parser.jsonObject.optString("job_title");
        String _avatar = parser.jsonObject.optString("avatar");
        String _content = parser.jsonObject.optString("content");
        String _jobPosition = parser.jsonObject.optString("position");

        // Html.fromHtml decodes entities and drops tags, so the name and job title show as plain
        // text; the position string is used without conversion.
        _title = Html.fromHtml(_title).toString();
        _jobTitle = Html.fromHtml(_jobTitle).toString();
        _content = HtmlFormatter.HtmlFormat(_content).toString();

        headerTitle.setText(_title);
        // The same name goes into both the header and the body title.
        title.setText(_title);
        jobTitle.setText(_jobTitle);
        jobPosition.setText(_jobPosition);
        content.setText(_content);

        // Decodes to a 200x200 target. loadImage is not bound to a view, so the listener must set
        // the bitmap itself. If loading fails, the avatar keeps what the layout gave it.
        ImageSize personImageSize = new ImageSize(200, 200);
        ImageLoader.getInstance().loadImage(_avatar, personImageSize, Cacher.getInstance().displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                avatar.setImageBitmap(loadedImage);
            }
        });

    }

    void runAction1() {

    }
}
