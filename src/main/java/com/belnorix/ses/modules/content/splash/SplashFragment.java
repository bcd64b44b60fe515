/*
 * Drives a splash screen that downloads the app's JSON feeds, caches every image they reference,
 * then opens AppMainActivity. onCreateView starts the chain unless a download is already running,
 * and downloadCheckCache hands off to the news, events, keynote speakers, speakers, facilitators
 * and respondents steps in strict order. Each step fetches the en, zh and zh_CN locales one after
 * another through Bolts task continuations. After the last step succeeds, getAllImagesURL scans
 * the cached JSON for image links, drops duplicates and feeds them one at a time to Cacher, whose
 * callback pulls the next URL until the queue is empty. Any failure opens a dialog whose Retry
 * restarts from the cache check.
 */
package com.belnorix.ses.modules.content.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.AppMainActivity;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.content.news.NewsListFragment;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment which handles Splash Screen prior to showing Main App Screen
 */
public class SplashFragment extends CenterFragment {
    /**
     * Root of the inflated splash layout; both setLoadingStatus overloads look up loading_view in
     * it, so it must be set by onCreateView before any status update, and it is replaced by each
     * new onCreateView.
     */
    View parentView;

    /**
     * Progress points for the JSON phase, each on a 0 to 100 scale that setLoadingStatus halves so
     * the JSON phase fills 0 to 50% of the shown figure. Several steps share a value (the three
     * facilitator steps are all 80), so the text does not move between those fetches.
     * LoadingStatusImageProcessing is 100, the base for the image phase that fills the other half.
     */
    public enum LoadingStatus {
        LoadingStatusNews1      (0),
        LoadingStatusNews2      (0),
        LoadingStatusNews3      (10),
        LoadingStatusSchedule1  (20),
        LoadingStatusSchedule2  (30),
        LoadingStatusSchedule3  (40),
        LoadingStatusKeynotes1  (42),
        LoadingStatusKeynotes2  (44),
        LoadingStatusKeynotes3  (46),
        LoadingStatusSpeakers1  (50),
        LoadingStatusSpeakers2  (60),
        LoadingStatusSpeakers3  (70),
        LoadingStatusFacilitators1   (80),
        LoadingStatusFacilitators2   (80),
        LoadingStatusFacilitators3   (80),
        LoadingStatusRespondents1    (90),
        LoadingStatusRespondents2    (90),
        LoadingStatusRespondents3    (100),
        LoadingStatusImageProcessing (100)
        ;

        /**
         * Fixed per constant by the constructor; read only through getPercent.
         */
        private int percent;

        LoadingStatus(int percent)
        {
            this.percent = percent;
        }

        public int getPercent()
        { return percent; }
    }

    /**
     * Called for each new view of this fragment, including after a configuration change, because
     * the instance is retained.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps this object, and with it isCaching, imageURLs and totalImagesToCache, across
        // configuration changes, so a running download's state survives while only the view is
        // rebuilt.
        setRetainInstance(true);

        parentView = inflater.inflate(R.layout.splash_fragment, container, false);

        // Shows the plain loading text, with no percent, until the first setLoadingStatus call
        // adds one.
        initLoading();

        // A retained instance gets a new view after a rotation while its download goes on. After
        // an error, whose dialog the rotation closes, the download starts again.
        if (!isCaching) {
            initCaching();
        }

        return parentView;
    }

    /**
     * Sets the localized loading label on the current parentView; it must run after parentView is
     * inflated.
     */
    void initLoading()
    {
        TextView loadingView = (TextView)parentView.findViewById(R.id.loading_view);
        loadingView.setText(i18nParser.getInstance().getI18n("ms_loading"));
    }

    /**
     * Shows the JSON-phase progress as half of the step's percent, using integer division:
     * LoadingStatusSchedule1 (20) shows 10%, LoadingStatusKeynotes1 (42) shows 21%, and
     * LoadingStatusRespondents3 (100) shows 50%.
     */
    void setLoadingStatus(LoadingStatus loadingStatus)
    {
        int percent = loadingStatus.getPercent();

        percent /= 2;

        TextView loadingView = (TextView)parentView.findViewById(R.id.loading_view);
        loadingView.setText(i18nParser.getInstance().getI18n("ms_loading") + " " + percent + "%");
    }

    /**
     * Shows image-phase progress as half the status percent plus half the image progress, so with
     * LoadingStatusImageProcessing (100) the text runs from 50% to 100%. Both halves are divided
     * before adding, each dropping its remainder: imageProgress 60 gives 50 + 30 = 80%, and
     * imageProgress 45 gives 50 + 22 = 72%.
     */
    void setLoadingStatus(LoadingStatus loadingStatus, long imageProgress)
    {
        int percent = loadingStatus.getPercent();

        percent = (int)(percent/2 + imageProgress/2);

        TextView loadingView = (TextView)parentView.findViewById(R.id.loading_view);
        loadingView.setText(i18nParser.getInstance().getI18n("ms_loading") + " " + percent + "%");
    }

    /**
     * True from the start of a download chain until an error dialog is shown; onCreateView reads
     * it to avoid starting a second chain on top of one that is still running. Nothing here resets
     * it after a successful finish, since the fragment then leaves the screen with its activity.
     */
    boolean isCaching;

    void initCaching()
    {
        downloadAllJSON();
    }

    /**
     * Entry point for both the first start and the Retry button; it marks the chain as running
     * before any request is issued, so a rebuilt view during the cache check does not start
     * another chain.
     */
    void downloadAllJSON()
    {
        isCaching = true;
        downloadCheckCache();
    }

    // ============================================
    // Download All JSON, Needs to be Ordered!
    // ============================================
    void downloadCheckCache()
    {
        // Both outcomes of a successful cache check continue to downloadNews; the result only
        // decides what gets logged, so every run fetches all feeds. An error ends the chain here
        // with the error dialog.
        APIManager.getInstance().checkCache.doCheckCache().continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else {
                    Log.e("TASK RETURN...", "====== CACHE ======");

                    // A null result is logged as no new version; a non-null one logs its
                    // json_api_version and last_updated fields through optString, which yields an
                    // empty string when a field is absent.
                    if (task.getResult() == null) {
                        Log.e("TASK RETURN...", "No New Version...");
                        downloadNews();
                    }
                    else {
                        Log.e("TASK RETURN...", task.getResult().optString("json_api_version"));
                        Log.e("TASK RETURN...", task.getResult().optString("last_updated"));
                        downloadNews();
                    }
                }

                return null;
            }
        });

    }

    /**
     * Fetches the news feed for en, then zh, then zh_CN, each request issued only after the
     * previous one finished without error, then calls downloadEvents. The same three-stage pattern
     * repeats in every later download step with its own feed and status constants.
     */
    void downloadNews()
    {
        // Shows 0% before the first request; LoadingStatusNews2 is also 0, so the text first moves
        // at LoadingStatusNews3 (10, shown as 5%).
        setLoadingStatus(LoadingStatus.LoadingStatusNews1);

        APIManager.getInstance().news.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    // A cancelled task stops the later steps, so one failure shows one dialog.
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== NEWS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusNews2);
                    return APIManager.getInstance().news.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            // A cancelled task here comes from the stage above, which has already shown its
            // dialog, so it is passed along unchanged and no second dialog appears.
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== NEWS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusNews3);
                    return APIManager.getInstance().news.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            // continueWith runs for every outcome of the last fetch. An error shows the dialog; a
            // cancelled task has no error, so the isCancelled check is what stops downloadEvents
            // from running after an earlier stage already failed.
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                } else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== NEWS ======");
                    downloadEvents();
                }

                return null;
            }
        });

    }

    /**
     * Same three-locale chain as downloadNews for the events feed, moving the text through 10%,
     * 15% and 20% before handing off to downloadKeynoteSpeakers.
     */
    void downloadEvents()
    {
        setLoadingStatus(LoadingStatus.LoadingStatusSchedule1);

        APIManager.getInstance().events.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== EVENTS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusSchedule2);
                    return APIManager.getInstance().events.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== EVENTS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusSchedule3);
                    return APIManager.getInstance().events.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== EVENTS ======");
                    downloadKeynoteSpeakers();
                }

                return null;
            }
        });

    }

    /**
     * Same three-locale chain for keynote speakers; its statuses 42, 44 and 46 show as 21%, 22%
     * and 23%.
     */
    void downloadKeynoteSpeakers()
    {
        setLoadingStatus(LoadingStatus.LoadingStatusKeynotes1);

        APIManager.getInstance().keynoteSpeakers.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== KEYNOTE SPEAKERS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusKeynotes2);
                    return APIManager.getInstance().keynoteSpeakers.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== KEYNOTE SPEAKERS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusKeynotes3);
                    return APIManager.getInstance().keynoteSpeakers.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== KEYNOTE SPEAKERS ======");
                    downloadSpeakers();
                }

                return null;
            }
        });

    }

    /**
     * Same three-locale chain for speakers; it shows 25%, 30% and 35%, then hands off to
     * downloadFacilitators.
     */
    void downloadSpeakers()
    {
        setLoadingStatus(LoadingStatus.LoadingStatusSpeakers1);

        APIManager.getInstance().speakers.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== SPEAKERS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusSpeakers2);
                    return APIManager.getInstance().speakers.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== SPEAKERS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusSpeakers3);
                    return APIManager.getInstance().speakers.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== SPEAKERS ======");
                    downloadFacilitators();
                }

                return null;
            }
        });

    }

    /**
     * Same three-locale chain for facilitators; all three statuses are 80, so the text stays at
     * 40% through these fetches.
     */
    void downloadFacilitators()
    {
        setLoadingStatus(LoadingStatus.LoadingStatusFacilitators1);

        APIManager.getInstance().facilitators.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== FACILITATORS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusFacilitators2);
                    return APIManager.getInstance().facilitators.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== FACILITATORS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusFacilitators3);
                    return APIManager.getInstance().facilitators.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== FACILITATORS ======");
                    downloadRespondents();
                }

                return null;
            }
        });

    }

    /**
     * Last JSON step, again three locales in order; only after the zh_CN fetch succeeds does
     * didDownloadAllJSON start the image phase.
     */
    void downloadRespondents()
    {
        // Respondents1 and Respondents2 are both 90 (45%), and Respondents3 is 100, which shows
        // the JSON phase finished at 50%.
        setLoadingStatus(LoadingStatus.LoadingStatusRespondents1);

        APIManager.getInstance().respondents.doFetchSpecificLocale("en").continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== RESPONDENTS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusRespondents2);
                    return APIManager.getInstance().respondents.doFetchSpecificLocale("zh");
                }
            }
        }).continueWithTask(new Continuation<JSONObject, Task<JSONObject>>() {
            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                if (task.isCancelled()) {
                    return task;
                }
                else if (task.getError() != null) {
                    alertDownloadJSONError();
                    return Task.cancelled();
                }
                else {
                    Log.e("TASK RETURN...", "====== RESPONDENTS ======");
                    setLoadingStatus(LoadingStatus.LoadingStatusRespondents3);
                    return APIManager.getInstance().respondents.doFetchSpecificLocale("zh_CN");
                }
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getError() != null) {
                    alertDownloadJSONError();
                }
                else if (!task.isCancelled()) {
                    Log.e("TASK RETURN...", "====== RESPONDENTS ======");
                    didDownloadAllJSON();
                }

                return null;
            }
        });

    }
    // End of fresh JSON Download

    void alertDownloadJSONError()
    {
        // Clearing the flag first lets a rebuilt view, through onCreateView, start the chain again
        // once this dialog is gone.
        isCaching = false;

        // Built from getActivity(), so the fragment must still be attached to an activity when an
        // error arrives.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Network Error");
        alertBuilder.setMessage("Please try again");
        // Retry restarts the whole chain from the cache check, so every feed is fetched again,
        // including those that had already succeeded.
        alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadAllJSON();
            }
        });
        alertBuilder.show();
    }

    /**
     * Bridge from the JSON phase to the image phase; reached only after all six feeds were fetched
     * in all three locales.
     */
    void didDownloadAllJSON()
    {
        downloadAllImages();
    }

    // ============================================
    // Download All Images, Needs to be Ordered!
    // ============================================
    int totalImagesToCache;
    /**
     * A JSONException from the scan stops it before any image download starts, so the error dialog
     * offers a Retry of the whole download.
     */
    void downloadAllImages()
    {
        try {
            getAllImagesURL();
        }
        catch (JSONException e) {
            e.printStackTrace();
            alertDownloadJSONError();
        }
    }

    /**
     * Queue of image URLs still to be cached; filled and de-duplicated by getAllImagesURL, then
     * consumed from the front by downloadImageURL, whose remaining size drives the progress
     * figure.
     */
    List<String> imageURLs;

    /**
     * Builds the image queue from the JSON saved by the fetch steps, then starts the download.
     * News is scanned for the en locale only, events for all three locales, and the four people
     * feeds for en only. Any missing key that getJSONArray or getJSONObject requires throws
     * JSONException, which downloadAllImages turns into the error dialog.
     */
    void getAllImagesURL() throws JSONException
    {
        // news
        imageURLs = new ArrayList<>();

        JSONObject cache;

        // loadJSONFile is keyed by the same URL getUrl built for the fetch, so this reads what the
        // news step saved; a null result skips this feed and the scan goes on.
        cache = APIManager.loadJSONFile(APIManager.getInstance().news.getUrl("en"));

        if (cache != null) {
            // HTML in each post's content field is handed to Cacher to pull out image links; posts
            // without content are skipped.
            JSONArray list = cache.getJSONArray("posts");

            for (int i=0; i<list.length(); i++)
            {
                JSONObject object = list.getJSONObject(i);

                if (object.has("content") == true) {
                    List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                    imageURLs.addAll(urls);
                }
            }
        }

        // events
        cache = APIManager.loadJSONFile(APIManager.getInstance().events.getUrl("en"));

        if (cache != null) {

            // The events JSON is walked two levels deep. A top-level object contributes the
            // content of each child object, of each object in each child array, and its own
            // content; a top-level array contributes the content of each element. Values of other
            // types are ignored, and getJSONObject throws if an array holds a non-object.
            for (Iterator<?> keys = cache.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();

                if (cache.get(key) instanceof JSONObject) {
                    JSONObject object = (JSONObject) cache.get(key);

                    for (Iterator<?> objectKeys = object.keys(); objectKeys.hasNext(); ) {

                        String subobjectKey = (String) objectKeys.next();

                        if (object.get(subobjectKey) instanceof JSONObject) {
                            JSONObject subobject = (JSONObject) object.get(subobjectKey);

                            if (subobject.has("content") == true) {
                                List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                imageURLs.addAll(urls);
                            }
                        } else if (object.get(subobjectKey) instanceof JSONArray) {
                            JSONArray subarray = (JSONArray) object.get(subobjectKey);

                            for (int i = 0; i < subarray.length(); i++) {

                                JSONObject subobject = subarray.getJSONObject(i);

                                if (subobject.has("content") == true) {
                                    List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                    imageURLs.addAll(urls);
                                }
                            }
                        }
                    }

                    if (object.has("content") == true) {
                        List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                        imageURLs.addAll(urls);
                    }
                } else if (cache.get(key) instanceof JSONArray) {
                    JSONArray list = (JSONArray) cache.get(key);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);

                        if (object.has("content") == true) {
                            List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                            imageURLs.addAll(urls);
                        }
                    }
                }
            }
        }

        // Same two-level walk for the zh events file, since its content HTML may reference images
        // that the en file does not.
        cache = APIManager.loadJSONFile(APIManager.getInstance().events.getUrl("zh"));

        if (cache != null) {

            for (Iterator<?> keys = cache.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();

                if (cache.get(key) instanceof JSONObject) {
                    JSONObject object = (JSONObject) cache.get(key);

                    for (Iterator<?> objectKeys = object.keys(); objectKeys.hasNext(); ) {

                        String subobjectKey = (String) objectKeys.next();

                        if (object.get(subobjectKey) instanceof JSONObject) {
                            JSONObject subobject = (JSONObject) object.get(subobjectKey);

                            if (subobject.has("content") == true) {
                                List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                imageURLs.addAll(urls);
                            }
                        } else if (object.get(subobjectKey) instanceof JSONArray) {
                            JSONArray subarray = (JSONArray) object.get(subobjectKey);

                            for (int i = 0; i < subarray.length(); i++) {

                                JSONObject subobject = subarray.getJSONObject(i);

                                if (subobject.has("content") == true) {
                                    List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                    imageURLs.addAll(urls);
                                }
                            }
                        }
                    }

                    if (object.has("content") == true) {
                        List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                        imageURLs.addAll(urls);
                    }
                } else if (cache.get(key) instanceof JSONArray) {
                    JSONArray list = (JSONArray) cache.get(key);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);

                        if (object.has("content") == true) {
                            List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                            imageURLs.addAll(urls);
                        }
                    }
                }
            }
        }

        // Same two-level walk for the zh_CN events file; repeated links across the three locales
        // are removed later by removeDuplicates.
        cache = APIManager.loadJSONFile(APIManager.getInstance().events.getUrl("zh_CN"));

        if (cache != null) {

            for (Iterator<?> keys = cache.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();

                if (cache.get(key) instanceof JSONObject) {
                    JSONObject object = (JSONObject) cache.get(key);

                    for (Iterator<?> objectKeys = object.keys(); objectKeys.hasNext(); ) {

                        String subobjectKey = (String) objectKeys.next();

                        if (object.get(subobjectKey) instanceof JSONObject) {
                            JSONObject subobject = (JSONObject) object.get(subobjectKey);

                            if (subobject.has("content") == true) {
                                List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                imageURLs.addAll(urls);
                            }
                        } else if (object.get(subobjectKey) instanceof JSONArray) {
                            JSONArray subarray = (JSONArray) object.get(subobjectKey);

                            for (int i = 0; i < subarray.length(); i++) {

                                JSONObject subobject = subarray.getJSONObject(i);

                                if (subobject.has("content") == true) {
                                    List<String> urls = Cacher.getInstance().getImageLinksFromHTML(subobject.optString("content"));

                                    imageURLs.addAll(urls);
                                }
                            }
                        }
                    }

                    if (object.has("content") == true) {
                        List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                        imageURLs.addAll(urls);
                    }
                } else if (cache.get(key) instanceof JSONArray) {
                    JSONArray list = (JSONArray) cache.get(key);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);

                        if (object.has("content") == true) {
                            List<String> urls = Cacher.getInstance().getImageLinksFromHTML(object.optString("content"));

                            imageURLs.addAll(urls);
                        }
                    }
                }
            }
        }

        // Each keynote speaker must have thumbnail_images with both thumbnail and
        // profile-thumbnail entries holding a url; a missing one throws and ends the scan. Both
        // URLs are queued, and the whole person object is passed to
        // Cacher.saveThumbnailImagesURLForPersonDict.
        cache = APIManager.loadJSONFile(APIManager.getInstance().keynoteSpeakers.getUrl("en"));

        if (cache != null) {
            JSONArray list = cache.getJSONArray("keynote_speaker");

            for (int i=0; i<list.length(); i++)
            {
                JSONObject object = list.getJSONObject(i);

                String thumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("thumbnail").getString("url");
                String profileThumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("profile-thumbnail").getString("url");

                imageURLs.add(thumbnailURL);
                imageURLs.add(profileThumbnailURL);

                Cacher.getInstance().saveThumbnailImagesURLForPersonDict(object);
            }
        }

        // Speakers are read from the speaker array with the same two thumbnail URLs per person and
        // the same Cacher call.
        cache = APIManager.loadJSONFile(APIManager.getInstance().speakers.getUrl("en"));

        if (cache != null) {
            JSONArray list = cache.getJSONArray("speaker");

            for (int i=0; i<list.length(); i++)
            {
                JSONObject object = list.getJSONObject(i);

                String thumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("thumbnail").getString("url");
                String profileThumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("profile-thumbnail").getString("url");

                imageURLs.add(thumbnailURL);
                imageURLs.add(profileThumbnailURL);

                Cacher.getInstance().saveThumbnailImagesURLForPersonDict(object);
            }
        }

        // Facilitators use the same per-person thumbnail extraction, read from the facilitator
        // array.
        cache = APIManager.loadJSONFile(APIManager.getInstance().facilitators.getUrl("en"));

        if (cache != null) {
            JSONArray list = cache.getJSONArray("facilitator");

            for (int i=0; i<list.length(); i++)
            {
                JSONObject object = list.getJSONObject(i);

                String thumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("thumbnail").getString("url");
                String profileThumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("profile-thumbnail").getString("url");

                imageURLs.add(thumbnailURL);
                imageURLs.add(profileThumbnailURL);

                Cacher.getInstance().saveThumbnailImagesURLForPersonDict(object);
            }
        }

        // Respondents are read with the same per-person thumbnail extraction as the other people
        // feeds.
        cache = APIManager.loadJSONFile(APIManager.getInstance().respondents.getUrl("en"));

        if (cache != null) {
            JSONArray list = cache.getJSONArray("facilitator");

            for (int i=0; i<list.length(); i++)
            {
                JSONObject object = list.getJSONObject(i);

                String thumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("thumbnail").getString("url");
                String profileThumbnailURL = object.getJSONObject("thumbnail_images").getJSONObject("profile-thumbnail").getString("url");

                imageURLs.add(thumbnailURL);
                imageURLs.add(profileThumbnailURL);

                Cacher.getInstance().saveThumbnailImagesURLForPersonDict(object);
            }
        }

        // Do Actual Downloading
        Cacher.getInstance().setOnCacheImageCallback(new Cacher.OnCacheImageCallback()
        {
            @Override
            public void onCacheImageFailed()
            {
                downloadImageURL();
            }

            @Override
            public void onCacheImage()
            {
                downloadImageURL();
            }
        });

        // Must run before totalImagesToCache is set, so the total counts unique URLs and progress
        // reaches 100% when the queue empties.
        removeDuplicates();

        totalImagesToCache = imageURLs.size();

        downloadImageURL();
    }

    /**
     * Removes later copies of any URL in place and keeps the first occurrence and the original
     * order, for example [a, b, a, c, b] becomes [a, b, c]. The inner index stays put after a
     * removal because the next element has moved into its slot, and n shrinks so the loops stop at
     * the new end.
     */
    void removeDuplicates()
    {
        int n = imageURLs.size();

        for (int i=0; i<n-1; i++) {
            for (int j=i+1; j<n;) {
                if (imageURLs.get(j).equals(imageURLs.get(i))) {
                    imageURLs.remove(j);
                    n--;
                }
                else {
                    j++;
                }
            }
        }
    }

    /**
     * Takes one step of the sequential image download: reports progress, then either starts the
     * next URL or, when the queue is empty, finishes. Progress is measured before the head is
     * removed, so the first call shows 50% and the call after the last image shows 100%.
     */
    void downloadImageURL()
    {
        long imagesRemaining = imageURLs.size();
        // Progress as a whole percent of unique images finished: with 10 total and 4 remaining,
        // (10 − 4) × 100 / 10 = 60, shown as 50 + 30 = 80%.
        long imagesDone = (totalImagesToCache-imagesRemaining)*100;
        // With no images at all the division is skipped and progress is set to 100, so the screen
        // shows 100% and moves straight on.
        if (totalImagesToCache > 0) {
            imagesDone /= totalImagesToCache;
        }
        else {
            imagesDone = 100;
        }

        setLoadingStatus(LoadingStatus.LoadingStatusImageProcessing, imagesDone);

        if (imageURLs.size() > 0) {
            // Taking from the front downloads images in the order the scan found them.
            String url = imageURLs.get(0);

            imageURLs.remove(0);

            doDownloadImageURL(url);
        }
        else {
            didDownloadImageURL();
        }
    }

    /**
     * Only starts the caching; the next step comes through the callback registered in
     * getAllImagesURL, not from this method's return.
     */
    void doDownloadImageURL(String imageURL)
    {
        Cacher.getInstance().cache(imageURL);
    }

    /**
     * Reached only when the queue is empty, after every image's callback fired, or at once when no
     * image was found.
     */
    void didDownloadImageURL()
    {
        gotoAppMainActivity();
    }
    // End of fresh image Download

    // UTILS
    void gotoNews()
    {
        NewsListFragment fragment = new NewsListFragment();
        switchFragment(fragment);
    }

    /**
     * Starts AppMainActivity and then finishes the hosting activity, so Back from the main screen
     * does not return to the splash.
     */
    void gotoAppMainActivity()
    {
        Intent intent = new Intent();

        intent.setClass(getActivity(), AppMainActivity.class);

        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
