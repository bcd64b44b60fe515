/*
 * Base class for the main activity's content fragments: it routes navigation to AppMainActivity
 * and turns JSON fetches into listener callbacks. A subclass picks a ListParser and URL, calls a
 * load method that fetches from the source or from the cache, and receives results through the
 * OnLoadDataFromSourceListener it registers. Detail loads deliver one JSON object. List loads
 * deliver the list returned by the parser's manipulateResponse, then a refresh or load-more
 * completion chosen by shouldClearData.
 */
package com.belnorix.ses.modules.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.AppMainActivity;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.global.parser.ListParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so it is not attached here and takes no layout params from the
        // container; the fragment manager attaches it.
        return inflater.inflate(R.layout.app_main_activity_content_frame,
                null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void switchFragment(CenterFragment fragment) {
        // Does nothing when the fragment is detached or hosted by another activity type; otherwise
        // the main activity clears its back stack and shows the given fragment.
        if (getActivity() == null) {
            return;
        } else if (getActivity() instanceof AppMainActivity) {
            AppMainActivity fca = (AppMainActivity) getActivity();
            fca.switchContent(fragment);
        }
    }

    // re-attach this fragment so its view is rebuilt
    public void refreshCenterFragment() {
        // AppMainActivity calls this on each stacked fragment when the language changes; detaching
        // and reattaching in one transaction destroys and recreates the view, which runs
        // onCreateView again.
        if (getActivity() == null) {
            return;
        } else if (getActivity() instanceof AppMainActivity) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
        }
    }

    /**
     * May be null; every callback site checks for null, so a load started before a listener is set
     * reports nothing.
     */
    public OnLoadDataFromSourceListener onLoadDataFromSourceListener;
    public interface OnLoadDataFromSourceListener {
        public void onLoadContents(List<JSONObject> objects);
        public void onLoadDetails(JSONObject object);
        public void onLoadRefreshComplete();
        public void onLoadMoreComplete();
        public void onLoadFailure(Exception error);
        public void onLoadFetchedEmptyResult();
    }

    /**
     * The source and cache variants differ only in which parser fetch builds the task.
     */
    protected void loadDataDetailsFromSource(ListParser parser, String url) {
        Task<JSONObject> newTask = parser.fetchResponseFromSource(url);
        loadDataDetailsFromTask(parser, newTask);
    }

    protected void loadDataDetailsFromCache(ListParser parser, String url) {
        Task<JSONObject> newTask = parser.fetchResponseFromCache(url);
        loadDataDetailsFromTask(parser, newTask);
    }

    protected void loadDataDetailsFromTask(final ListParser parser, Task<JSONObject> newTask) {
        newTask.continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Exactly one callback fires: a cancelled fetch gives onLoadFetchedEmptyResult, a
                // failed one gives onLoadFailure, and otherwise onLoadDetails receives the fetched
                // object.
                if (task.isCancelled()) {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFetchedEmptyResult();
                    }
                } else if (task.isFaulted()) {
                    Exception error = task.getError();
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFailure(error);
                    }
                } else {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadDetails(task.getResult());
                    }
                }
                return null;
            }
        });
    }

    /**
     * shouldClearData goes to the parser and also selects onLoadRefreshComplete over
     * onLoadMoreComplete at the end.
     */
    protected void loadDataFromSource(ListParser parser, String url, ArrayList<String> arrayKeyPaths, boolean shouldClearData) {
        Task<JSONObject> newTask = parser.fetchResponseFromSource(url);
        loadDataFromTask(parser, newTask, arrayKeyPaths, shouldClearData);
    }

    protected void loadDataFromCache(ListParser parser, String url, ArrayList<String> arrayKeyPaths, boolean shouldClearData) {
        Task<JSONObject> newTask = parser.fetchResponseFromCache(url);
        loadDataFromTask(parser, newTask, arrayKeyPaths, shouldClearData);
    }

    /**
     * Stage one parses the fetched JSON with manipulateResponse. Stage two reports the result. A
     * cancelled fetch is reported as an empty result. A failed fetch or parse is reported through
     * onLoadFailure alone, with no onLoadContents, and then a completion callback.
     */
    protected void loadDataFromTask(final ListParser parser, Task<JSONObject> newTask, final ArrayList<String> arrayKeyPaths, final boolean shouldClearData) {
        newTask.continueWithTask(new Continuation<JSONObject, Task<List<JSONObject>>>() {
            @Override
            public Task<List<JSONObject>> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    // A cancelled fetch becomes an empty list, so stage two sends
                    // onLoadFetchedEmptyResult, then onLoadContents with that empty list, then the
                    // completion callback.
                    return Task.forResult(new ArrayList<JSONObject>());
                } else if (task.isFaulted()) {
                    Exception error = task.getError();
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFailure(error);
                    }
                } else {
                    return parser.manipulateResponse(task.getResult(), arrayKeyPaths, shouldClearData);
                }
                // Reached only after a failure; the null returned here gives stage two a null
                // result, so it skips the empty check and onLoadContents and sends only the
                // completion callback.
                return null;
            }
        }).continueWith(new Continuation<List<JSONObject>, Void>() {
            @Override
            public Void then(Task<List<JSONObject>> task) throws Exception {
                // A fault at this point comes from manipulateResponse; the result is then null, so
                // onLoadContents is skipped as well.
                if (task.isFaulted()) {
                    Exception error = task.getError();
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFailure(error);
                    }
                } else {
                    // An empty list triggers onLoadFetchedEmptyResult and is still passed to
                    // onLoadContents below; a non-empty list goes only to onLoadContents.
                    if (task.getResult() != null && task.getResult().size() <= 0) {
                        if (onLoadDataFromSourceListener != null) {
                            onLoadDataFromSourceListener.onLoadFetchedEmptyResult();
                        }
                    }
                }

                if (onLoadDataFromSourceListener != null && task.getResult() != null) {
                    onLoadDataFromSourceListener.onLoadContents(task.getResult());
                }

                // One completion callback follows on every path, refresh when shouldClearData is
                // true and load-more otherwise.
                if (shouldClearData) {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadRefreshComplete();
                    }
                } else {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadMoreComplete();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same pipeline as the overload above, except the fetched task only decides between
     * cancellation and failure; on success its result is ignored and the supplied result is parsed
     * instead.
     */
    protected void loadDataFromTask(final ListParser parser, Task<JSONObject> newTask, final JSONObject result, final ArrayList<String> arrayKeyPaths, final boolean shouldClearData) {
        newTask.continueWithTask(new Continuation<JSONObject, Task<List<JSONObject>>>() {
            @Override
            public Task<List<JSONObject>> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return Task.forResult(new ArrayList<JSONObject>());
                } else if (task.isFaulted()) {
                    Exception error = task.getError();
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFailure(error);
                    }
                } else {
                    return parser.manipulateResponse(result, arrayKeyPaths, shouldClearData);
                }
                return null;
            }
        }).continueWith(new Continuation<List<JSONObject>, Void>() {
            @Override
            public Void then(Task<List<JSONObject>> task) throws Exception {
                if (task.isFaulted()) {
                    Exception error = task.getError();
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadFailure(error);
                    }
                } else {
                    if (task.getResult() != null && task.getResult().size() <= 0) {
                        if (onLoadDataFromSourceListener != null) {
                            onLoadDataFromSourceListener.onLoadFetchedEmptyResult();
                        }
                    }
                }

                if (onLoadDataFromSourceListener != null && task.getResult() != null) {
                    onLoadDataFromSourceListener.onLoadContents(task.getResult());
                }

                if (shouldClearData) {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadRefreshComplete();
                    }
                } else {
                    if (onLoadDataFromSourceListener != null) {
                        onLoadDataFromSourceListener.onLoadMoreComplete();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnLoadDataFromSourceListener(OnLoadDataFromSourceListener onLoadDataFromSourceListener) {
        this.onLoadDataFromSourceListener = onLoadDataFromSourceListener;
    }
}
