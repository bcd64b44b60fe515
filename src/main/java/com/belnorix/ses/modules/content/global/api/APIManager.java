/*
 * Wraps a shared AsyncHttpClient for calls against a CMS base URL and offers them in two styles:
 * callback-based get and post, and getAsync and postAsync, which adapt those callbacks into Bolts
 * tasks of JSONObject. A lazily created singleton holds one helper per endpoint family, and each
 * public fetch method here calls a helper's doFetch or doCheckCache and only logs the successful
 * result. Responses can be cached in shared preferences under the api_cache name, keyed by the
 * encoded URL. Every request first installs a cookie store that discards all cookies. Slug helpers
 * strip the people and event URL affixes back to a bare identifier.
 */
package com.belnorix.ses.modules.content.global.api;

import android.net.Uri;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belnorix.ses.core.AppDelegate;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APIManager {

    /**
     * Read once at class load from the ses.cms_url system property, falling back to the default;
     * the people and event prefixes below are built from it, so changing the property later has no
     * effect on them.
     */
    private static final String BASE_URL = System.getProperty("ses.cms_url", "http://cms.example");

    static APIManager instance;
    /**
     * One client and one cookie store are shared by every static request method.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static BlackholeCookieStore blackholeCookieStore = new BlackholeCookieStore();

    public static final String BASE_PEOPLE_URLPREFIX = BASE_URL+"/people/";
    public static final String BASE_PEOPLE_URLSUFFIX = "/?json=1";

    public static final String BASE_EVENT_URLPREFIX = BASE_URL+"/event/";
    public static final String BASE_EVENT_URLSUFFIX = "/?json=1";

    public APIManagerCheckCache checkCache;
    public APIManagerNews news;
    public APIManagerNewsSingle newsSingle;
    public APIManagerEvents events;
    public APIManagerKeynoteSpeakers keynoteSpeakers;
    public APIManagerSpeakers speakers;
    public APIManagerFacilitators facilitators;
    public APIManagerRespondents respondents;
    public APIManagerEventSingle eventSingle;
    public APIManagerPeopleSingle peopleSingle;
    public APIManagerVideos videos;

    /**
     * The instance is created and initialised on the first call only; init fills in every helper
     * before the instance is handed back.
     */
    public static APIManager getInstance(){
        if(instance == null){
            instance = new APIManager();
            instance.init();
        }
        return instance;
    }

    void init(){
        this.checkCache = new APIManagerCheckCache();
        this.news = new APIManagerNews();
        this.newsSingle = new APIManagerNewsSingle();
        this.events = new APIManagerEvents();
        this.eventSingle = new APIManagerEventSingle();
        this.keynoteSpeakers = new APIManagerKeynoteSpeakers();
        this.speakers = new APIManagerSpeakers();
        this.facilitators = new APIManagerFacilitators();
        this.respondents = new APIManagerRespondents();
        this.peopleSingle = new APIManagerPeopleSingle();
        this.videos = new APIManagerVideos();
    }

    public void checkCache(){
        this.checkCache.doCheckCache().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== CACHE ======");
                // A null result is the cache check's signal that cached data is still current, so
                // it is logged as no new version instead of a version string.
                Log.e("TASK RETURN...", task.getResult() == null ? "No New Version..." : task.getResult().optString("json_api_version"));
                return task;
            }
        });
    }

    public void news(){
        // onSuccess runs only when the task completed without error, so failed fetches are not
        // logged by these methods.
        this.news.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== NEWS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void events(){
        this.events.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== EVENTS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void keynoteSpeakers(){
        this.keynoteSpeakers.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== KEYNOTE SPEAKERS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void speakers(){
        this.speakers.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== SPEAKERS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void facilitators(){
        this.facilitators.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== FACILITATORS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void respondents(){
        this.respondents.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== RESPONDENTS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void eventSingle(String slug){
        this.eventSingle.doFetch(slug).onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== EVENT SINGLE ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void peopleSingle(String slug){
        this.peopleSingle.doFetch(slug).onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== PEOPLE SINGLE ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }

    public void videos(){
        this.videos.doFetch().onSuccess(new Continuation<JSONObject, Task<JSONObject>>() {

            @Override
            public Task<JSONObject> then(Task<JSONObject> task) throws Exception {
                Log.e("TASK RETURN...", "====== VIDEOS ======");
                Log.e("TASK RETURN...", task.getResult().toString(2));
                return task;
            }
        });
    }


    /**
     * The suffix is removed first, then the prefix; replace drops every occurrence, so BASE_URL
     * followed by /people/some-slug/?json=1 becomes some-slug, while a URL on another host keeps
     * its host part.
     */
    public String getPeopleSlugFromURL(String url){
        return url.replace(BASE_PEOPLE_URLSUFFIX, "").replace(BASE_PEOPLE_URLPREFIX, "");
    }
    public String getEventSlugFromURL(String url){
        return url.replace(BASE_EVENT_URLSUFFIX, "").replace(BASE_EVENT_URLPREFIX, "");
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The cookie store is set on the shared client before each request, so no cookies are kept
        // from responses or sent with requests.
        client.setCookieStore(blackholeCookieStore);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setCookieStore(blackholeCookieStore);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * The returned task completes from the client's callbacks: with the body on success, or with
     * an HttpResponseException or JSONException on failure.
     */
    public static Task<JSONObject> getAsync(String url, RequestParams params){
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.<JSONObject>create();
        Log.e("GET LOADING", getAbsoluteUrl(url));

        client.setCookieStore(blackholeCookieStore);
        client.get(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(statusCode == 200) {
                    try {
                        // A 200 body without a status key is accepted as is; one with a status key
                        // must say ok, and any other value becomes an error carrying the whole
                        // body.
                        if(!response.has("status")){
                            taskSource.setResult(response);
                        }
                        else if(response.getString("status").equals("ok")) {
                            taskSource.setResult(response);
                        }
                        else{
                            taskSource.setError(new HttpResponseException(statusCode, response.toString()));
                        }
                    } catch (JSONException e) {
                        taskSource.setError(e);
                    }
                }
                else{
                    // A non-200 code that still arrived with a JSON body is turned into an error
                    // carrying that body.
                    taskSource.setError(new HttpResponseException(statusCode, response.toString()));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Error", "" + statusCode);
                // The JSON error body is not kept, so the exception carries only the status code.
                taskSource.setError(new HttpResponseException(statusCode, null));
            }

            // A body that is not JSON, such as an HTML error page, arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Error", "" + statusCode);
                taskSource.setError(new HttpResponseException(statusCode, responseString));
            }
        });

        return taskSource.getTask();
    }

    public static Task<JSONObject> postAsync(String url, RequestParams params){
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.<JSONObject>create();
        Log.e("POST LOADING", getAbsoluteUrl(url));

        client.setCookieStore(blackholeCookieStore);
        client.post(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Unlike getAsync, a POST body must contain a status key: when it is absent
                    // getString throws and the task fails with that JSONException.
                    if(statusCode == 200 && response.getString("status").equals("ok")) {
                        taskSource.setResult(response);
                    }
                    else{
                        taskSource.setError(new HttpResponseException(statusCode, response.toString()));
                    }
                } catch (JSONException e) {
                    taskSource.setError(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Error", "" + statusCode);
                taskSource.setError(new HttpResponseException(statusCode, null));
            }

            // A body that is not JSON, such as an HTML error page, arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Error", "" + statusCode);
                taskSource.setError(new HttpResponseException(statusCode, responseString));
            }
        });

        return taskSource.getTask();
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Any URL starting with http, https included, is used unchanged; anything else is appended
        // directly, so /api/info/ becomes BASE_URL followed by /api/info/.
        return (relativeUrl.startsWith("http")) ? relativeUrl : BASE_URL + relativeUrl;
    }

    public static void saveJSONFile(JSONObject jsonObject, String url){
        // The URL is Uri-encoded to form the key, so the same relative path must be passed when
        // saving and loading an entry.
        JSONSharedPreferences.saveJSONObject(AppDelegate.getAppDelegate(), "api_cache", Uri.encode(url), jsonObject);
    }

    public static JSONObject loadJSONFile(String url){
        JSONObject jsonObject = null;
        try{
            jsonObject = JSONSharedPreferences.loadJSONObject(AppDelegate.getAppDelegate(), "api_cache", Uri.encode(url));
        }
        catch(JSONException e){
            // Unreadable cache entries are treated as missing
        }

        // Callers such as the cache check treat a null here as having no previous copy.
        return jsonObject;
    }

    public static void removeAllJSONFiles(){
        // Clears every entry under api_cache, including the stored /api/info/ copy.
        JSONSharedPreferences.removeAll(AppDelegate.getAppDelegate(), "api_cache");
    }

    /*
    * This blackholeCookieStore will treat NO cookies from the http request / response headers.
    */
    public static class BlackholeCookieStore implements CookieStore
    {
        @Override
        public void clear(){
        }
        @Override
        public void addCookie(Cookie cookie){
        }
        @Override
        public List<Cookie> getCookies(){
            // A new empty list on each call means requests never carry cookies.
            return new ArrayList<Cookie>();
        }
        @Override
        public boolean clearExpired(Date date){
            // Returns true even though there is never anything to remove.
            return true;
        }
    }
}
