/*
 * Shows the localized contact details page: on creation it inflates the layout, builds a fresh
 * ListParser, installs the load callbacks and requests a locale-specific JSON asset through
 * loadDataDetailsFromSource inherited from CenterFragment. Results come back through
 * onLoadDataFromSourceListener, where only the details, empty and failure callbacks act.
 * onLoadDetails drives loadContents, which switches the MultiStateView to EMPTY or OK and copies
 * two string fields into the layout's text views. The parser's jsonList and jsonObject are the
 * state the status methods read, so the parser and msView must exist before loadData runs.
 */
package com.belnorix.ses.modules.content.contactus;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.multistateview.MultiStateView;
import com.belnorix.ses.modules.content.global.parser.ListParser;
import com.belnorix.ses.modules.i18n.i18nParser;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends CenterFragment {

    /**
     * Cleared by every outcome handler; loadEmptyData skips its request while it is true.
     */
    boolean isBusy;

    MultiStateView msView;

    ListParser parser;
    View parentView;
    int dummyCount = 0;
    /**
     * The order matters: loadData reads both parser and msView, so both are created before it is
     * called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object, and so its fields, across recreation of the hosting
        // activity.
        this.setRetainInstance(true);

        parentView = inflater.inflate(R.layout.contact_us_fragment, container, false);
        this.initParser();
        this.initOnLoadDataFromSourceListener();



        this.initMSView();
        this.loadData(true);
        return this.parentView;
    }

    void runAction1() {
    }

    void initMSView(){
        this.msView = (MultiStateView)this.parentView.findViewById(R.id.msView);
        this.msView.showDefaultTexts();
        this.msView.setRetryCallback(new MultiStateView.RetryCallback(){
            @Override
            public void onClick() {
                // Shows the spinner at once, and the reload follows one second later on the
                // Handler created here, which posts to the looper of the thread handling the
                // click.
                msView.setViewState(MultiStateView.ViewState.LOADING);
                Handler handler = new Handler();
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
        this.parser = new ListParser();
    }

    void initOnLoadDataFromSourceListener() {
        // The refresh, load-more and list callbacks are left empty because this page only uses a
        // single details object.
        this.onLoadDataFromSourceListener = new OnLoadDataFromSourceListener(){

            @Override
            public void onLoadRefreshComplete(){

            }

            @Override
            public void onLoadMoreComplete(){

            }

            @Override
            public void onLoadFetchedEmptyResult(){
                loadFetchedEmptyResult();
            }

            @Override
            public void onLoadFailure(Exception e){
                loadFailure(e);
            }

            @Override
            public void onLoadContents(List<JSONObject> contentsList){

            }

            @Override
            public void onLoadDetails(JSONObject contents){
                // A JSONException from refreshDetails, such as a missing enquiry or contents key,
                // ends in the no-more-entries toast; by then msView has already been switched to
                // OK.
                try {
                    loadContents();
                } catch (JSONException e) {
                    loadFetchedEmptyResult();
                }
            }
        };
    }

    /**
     * The asset path embeds the current locale, so a locale of en reads
     * json/contactus_index_en.json; the boolean argument is not consulted.
     */
    void loadData(boolean righNow){
        this.loadLoading();
        this.loadDataDetailsFromSource(this.parser, "json/contactus_index_"+LanguagesManager.getLocale()+".json");
    }

    void loadEmptyData(boolean righNow) {
        if(!isBusy) {
            this.loadLoading();
            this.loadDataDetailsFromSource(this.parser, "json/contactus_details_empty.json");
        }
    }
    /**
     * The loading state is shown only while parser.jsonList is empty, so content already listed is
     * not hidden by a spinner; loadFailure applies the same test before showing the network-error
     * state.
     */
    void loadLoading(){
        if(this.parser.jsonList.size()<=0) {
            this.msView.setViewState(MultiStateView.ViewState.LOADING);
        }
    }
    void loadFailure(Exception e){
        isBusy = false;
        if(this.parser.jsonList.size()<=0) {
            this.msView.setViewState(MultiStateView.ViewState.NETWORK_ERROR);
        }
    }

    void loadFetchedEmptyResult() {
        isBusy = false;
        // Only a toast is shown here; the view state is left as it was.
        Toast.makeText(getActivity(), i18nParser.getInstance().getI18n("no_more_entries"), Toast.LENGTH_SHORT).show();
    }

    void loadContents() throws JSONException{
        isBusy = false;

        // A null jsonObject means the source gave no details, which shows the empty state without
        // touching the text views.
        if(this.parser.jsonObject == null){
            this.msView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        else{
            this.msView.setViewState(MultiStateView.ViewState.OK);
            this.refreshDetails();
        }
    }

    void refreshDetails() throws JSONException {
        TextView tv1 = (TextView)this.parentView.findViewById(R.id.enquiry_title);
        TextView tv2 = (TextView)this.parentView.findViewById(R.id.contents);

        // getString throws when a key is absent or null, and the exception propagates up to
        // onLoadDetails.
        String enquiry = this.parser.jsonObject.getString("enquiry");
        String contents = this.parser.jsonObject.getString("contents");

        tv1.setText(enquiry);
        tv2.setText(contents);
    }
}
