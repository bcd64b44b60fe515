/*
 * Resolves one event by slug into a flattened JSON "product" and hands it back as a Bolts Task. It
 * first searches a cached event list that holds one array for the first day and five named track
 * arrays under "day2", and returns at the first entry whose slug matches. If nothing matches, it
 * loads the per-event URL from getUrl through APIManager, or posts to that URL and saves the
 * response before delivering it. Every path runs its raw entry through revampProductFromEntry,
 * which picks locale-specific fields, rewrites image links in the HTML content to cached local
 * paths, and groups related people by role. A null product signals an entry it could not convert.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerEventSingle {

    /**
     * Picks the path prefix from the app locale; English is checked first and any other locale
     * falls back to the English path. Example: slug "opening" under ZH gives
     * "/zh/event/opening/?json=1".
     */
    public String getUrl(String slug) {
        String format = LanguagesManager.isLocaleEN() ? "/event/%s/?json=1":
                        LanguagesManager.isLocaleZH() ? "/zh/event/%s/?json=1":
                        LanguagesManager.isLocaleZHCN() ? "/cn/event/%s/?json=1":
                                                         "/event/%s/?json=1";

        return String.format(format, slug);
    }

    /**
     * Returns a Task that may already be complete: a list hit or a loaded detail file finishes it
     * before this method returns, and only the server path completes it later on a callback. A
     * product that cannot be converted still completes the Task, with a null result and no error.
     */
    public Task<JSONObject> doFetch(final String slug) {
        // try to find it in the cached event list
        String listUrl = APIManager.getInstance().events.getUrl(Locale.getDefault().toString());
        // Only the detail-file and server paths complete this source; a list hit returns its own
        // Task.forResult and leaves the source unused.
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.create();
        try {
            // A null response skips the list search entirely and goes straight to the detail
            // lookup below.
            JSONObject response = APIManager.loadJSONFile(listUrl);
            if (response != null) {
                JSONArray posts1 = response.optJSONArray("day1");
                // getJSONObject throws when "day2" is absent or not an object, and the catch below
                // then abandons the whole list search. A missing day-one or track array only
                // becomes empty, through the replacements that follow.
                JSONArray posts2 = response.getJSONObject("day2").optJSONArray("reframing-business");
                JSONArray posts3 = response.getJSONObject("day2").optJSONArray("reframing-entrepreneurship");
                JSONArray posts4 = response.getJSONObject("day2").optJSONArray("reframing-community");
                JSONArray posts5 = response.getJSONObject("day2").optJSONArray("reframing-system");
                JSONArray posts6 = response.getJSONObject("day2").optJSONArray("reframing-future");

                // fix null issue
                if (posts1 == null) { posts1 = new JSONArray(); }
                // Swapping in empty arrays lets each loop below run zero times instead of failing
                // on a missing track.
                if (posts2 == null) { posts2 = new JSONArray(); }
                if (posts3 == null) { posts3 = new JSONArray(); }
                if (posts4 == null) { posts4 = new JSONArray(); }
                if (posts5 == null) { posts5 = new JSONArray(); }
                if (posts6 == null) { posts6 = new JSONArray(); }

                // The arrays are searched in a fixed order: day one, then business,
                // entrepreneurship, community, system and future. Only the first entry with a
                // matching slug is used, so a slug repeated across tracks always resolves to the
                // earliest one.
                for (int i = 0; i < posts1.length(); i++) {
                    JSONObject entry = posts1.getJSONObject(i);

                    // Entries without a "slug" key are skipped. An element that is not an object
                    // makes getJSONObject throw, which ends the search for every remaining array,
                    // not just this one.
                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            // The result can be null when the matched entry has no usable id or
                            // fails to convert. The search still stops here and does not fall back
                            // to the detail lookup.
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }

                for (int i = 0; i < posts2.length(); i++) {
                    JSONObject entry = posts2.getJSONObject(i);

                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }

                for (int i = 0; i < posts3.length(); i++) {
                    JSONObject entry = posts3.getJSONObject(i);

                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }

                for (int i = 0; i < posts4.length(); i++) {
                    JSONObject entry = posts4.getJSONObject(i);

                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }

                for (int i = 0; i < posts5.length(); i++) {
                    JSONObject entry = posts5.getJSONObject(i);

                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }

                for (int i = 0; i < posts6.length(); i++) {
                    JSONObject entry = posts6.getJSONObject(i);

                    if (entry.has("slug")) {
                        String entrySlug = entry.getString("slug");
                        if (entrySlug.equals(slug)) {
                            return Task.forResult(revampProductFromEntry(entry));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON failure during the list search is logged and swallowed, so control always
            // reaches the detail lookup.
            e.printStackTrace();
        }

        // then from the cached details file or the server
        final String url = getUrl(slug);

        // A non-null result is used synchronously and no request is made. The URL depends on
        // LanguagesManager, so the same slug can resolve to a different cached file per locale.
        JSONObject object = APIManager.loadJSONFile(url);
        if (object != null) {
            // fetch from local file
            JSONObject entry = object.optJSONObject("post");
            // If the object has no "post" object, entry is null and revampProductFromEntry returns
            // null, so the Task completes with a null result.
            JSONObject product = revampProductFromEntry(entry);
            taskSource.setResult(product);
        } else {
            // fetch from server; continueWith runs on failure too, so the error is passed on
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    // Errors from postAsync are forwarded so callers see a faulted Task; the
                    // Continuation itself returns null either way.
                    if (task.getError() != null) {
                        taskSource.setError(task.getError());
                        return null;
                    }

                    // save to local file
                    APIManager.saveJSONFile(task.getResult(), url);

                    // deliver the result
                    JSONObject entry = task.getResult().optJSONObject("post");
                    JSONObject product = revampProductFromEntry(entry);
                    taskSource.setResult(product);

                    return null;
                }
            });
        }

        // On the server path this Task is still pending when returned and completes when the
        // callback sets a result or an error.
        return taskSource.getTask();
    }

    /**
     * Builds a new JSONObject from a raw post entry and never mutates the entry itself. Returns
     * null when the entry is null, has no integer id, or when any step throws, because both catch
     * blocks reset the product. A successful result always has "id", "type", "title",
     * "event_title", "content" and "people"; "time", "venue" and the four role arrays appear only
     * when their source fields exist.
     */
    public JSONObject revampProductFromEntry(JSONObject entry) {

        JSONObject product = new JSONObject();

        try {
            // -1 serves as the "no id" marker, so a missing or non-numeric id yields null. An id
            // stored as -1 is treated the same way, while an id of 42 gives a product with "id":
            // 42.
            int id = entry.optInt("id", -1);

            if (id == -1) {
                // no valid id
                product = null;
            } else {
                product.put("id", id);
                product.put("type", entry.optString("type"));
                product.put("title", entry.optString("title"));

                // "title" and "event_title" both hold the same entry title.
                product.put("event_title", entry.optString("title"));
                String content = entry.optString("content");
                // An empty or missing "content" reaches this call as "", since optString never
                // returns null.
                List<String> imageURLArray = Cacher.getInstance().getImageLinksFromHTML(content);

                for (int i = 0; i < imageURLArray.size(); i++) {
                    String imageURL = imageURLArray.get(i);
                    String localPath = Cacher.getInstance().fetchLocalPath(imageURL);
                    // Each link is overwritten in place, so the list keeps its size and order
                    // before it goes to the replacing call. For example, two links found in the
                    // HTML give a two-element list holding their two cached paths at the same
                    // positions.
                    imageURLArray.set(i, localPath);
                }

                // Image URLs are rewritten before the content is stored, so the product refers to
                // cached paths and not to the remote image links.
                content = Cacher.getInstance().stringByReplacingImageLinksFromHTMLWithStringArray(content, imageURLArray);
                product.put("content", content);

                if (entry.optJSONObject("custom_fields") != null &&
                        entry.optJSONObject("custom_fields").optJSONArray("tk_time") != null) {

                    // JSONArray.get(0) throws on an empty "tk_time" array. The catch below then
                    // nulls the whole product, not just the time.
                    product.put("time", entry.optJSONObject("custom_fields").optJSONArray("tk_time").get(0));
                }

                // Both Chinese locales read the venue from "tk_venue_zh", unlike speaker titles,
                // which use separate fields for each locale. optString(0) stores "" when the array
                // is empty.
                if (LanguagesManager.isLocaleZH() || LanguagesManager.isLocaleZHCN()) {

                    if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_venue_zh") != null) {
                        product.put("venue", entry.optJSONObject("custom_fields").optJSONArray("tk_venue_zh").optString(0));
                    }

                } else if (entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_venue") != null) {

                    product.put("venue", entry.optJSONObject("custom_fields").optJSONArray("tk_venue").optString(0));
                }

                // Collects every person from all four roles into one flat list, in the order
                // keynote speakers, speakers, facilitators, respondents. The list is stored even
                // when "related_people" is missing, in which case it stays empty.
                JSONArray productPeople = new JSONArray();
                JSONObject people = entry.optJSONObject("related_people");

                if (people != null) {
                    JSONArray keynote_speakers = people.optJSONArray("keynote_speaker");

                    // A role array is added to the product only if the source role array exists;
                    // an empty source array still produces an empty role array.
                    if (keynote_speakers != null) {
                        JSONArray productSpeakers = new JSONArray();

                        for (int i = 0; i < keynote_speakers.length(); i++) {
                            JSONObject speaker = keynote_speakers.optJSONObject(i);
                            JSONObject productSpeaker = new JSONObject();

                            // Only optional getters are used, so a missing id becomes 0 and a
                            // missing url or name becomes "".
                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));

                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            // The same object is then placed in both the role array and the
                            // combined people list, so both lists hold the same instance.
                            productSpeaker.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(speaker));
                            // "speaker_role" is what distinguishes entries once they sit together
                            // in the combined "people" list.
                            productSpeaker.put("speaker_role", "keynote_speaker");

                            // The title field follows the locale: ZH reads "tk_title_zh", ZHCN
                            // reads "tk_title_cn", and any other locale reads "tk_title". If that
                            // field is absent, "speaker_title" is left out rather than falling
                            // back to another language.
                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                            productPeople.put(productSpeaker);
                        }

                        product.put("keynote_speakers", productSpeakers);
                    }

                    JSONArray speakers = people.optJSONArray("speaker");
                    if (speakers != null) {
                        JSONArray productSpeakers = new JSONArray();

                        for (int i = 0; i < speakers.length(); i++) {
                            // optJSONObject gives null for a non-object element; the next
                            // dereference then throws, and the general catch below turns the whole
                            // product into null.
                            JSONObject speaker = speakers.optJSONObject(i);
                            JSONObject productSpeaker = new JSONObject();

                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));

                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            productSpeaker.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(speaker));
                            // Apart from this role label and the key under which the array is
                            // stored, the speaker, facilitator and respondent blocks mirror the
                            // keynote block above.
                            productSpeaker.put("speaker_role", "speaker");

                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                            productPeople.put(productSpeaker);
                        }

                        product.put("speakers", productSpeakers);
                    }

                    JSONArray facilitators = people.optJSONArray("facilitator");
                    if (facilitators != null) {
                        JSONArray productSpeakers = new JSONArray();

                        for (int i = 0; i < facilitators.length(); i++) {
                            JSONObject speaker = facilitators.optJSONObject(i);
                            JSONObject productSpeaker = new JSONObject();

                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));

                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            productSpeaker.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(speaker));
                            // Facilitators are labelled "facilitator" here and stored under
                            // "facilitators".
                            productSpeaker.put("speaker_role", "facilitator");

                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                            productPeople.put(productSpeaker);
                        }

                        product.put("facilitators", productSpeakers);
                    }

                    JSONArray respondents = people.optJSONArray("respondent");
                    if (respondents != null) {
                        JSONArray productSpeakers = new JSONArray();

                        for (int i = 0; i < respondents.length(); i++) {
                            JSONObject speaker = respondents.optJSONObject(i);
                            JSONObject productSpeaker = new JSONObject();

                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));

                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            productSpeaker.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict(speaker));
                            // Respondents are labelled "respondent" here and stored under
                            // "respondents".
                            productSpeaker.put("speaker_role", "respondent");

                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                            productPeople.put(productSpeaker);
                        }

                        product.put("respondents", productSpeakers);
                    }
                }

                // The combined list is added last, after all four roles have been appended.
                product.put("people", productPeople);
            }
        } catch (JSONException e) {
            // Any JSON failure discards the partial product, so callers never receive a
            // half-filled object.
            e.printStackTrace();
            product = null;
        } catch (Exception e) {
            // This also catches runtime failures such as a null entry or a null person element, so
            // they likewise yield null instead of propagating to the caller.
            e.printStackTrace();
            product = null;
        }

        return product;
    }
}
