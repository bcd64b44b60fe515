/*
 * Fetches the event schedule JSON from a locale-specific path and flattens it into one ordered
 * "schedules" array. doFetch first tries the stored copy from APIManager.loadJSONFile, otherwise
 * posts to the path and saves the raw reply before adapting it. doAdapt walks the day1, day2 and
 * day2-ss sections in that order and adds a header row for each. doAdaptAnyInObject then expands a
 * section that is either a plain list of entries or an object keyed by a fixed set of categories.
 * revampDayFromEntry turns every entry, real or synthesized header, into one flat row shape,
 * choosing venue and speaker title fields by the app's current locale.
 */
package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManagerEvents  {
    /**
     * Maps a locale to the events path. A non-null argument is tested with the string overloads,
     * and null uses the app's current locale. Checks run EN, then ZH, then ZHCN, and a locale
     * matching none of them gets the unprefixed English path.
     */
    public String getUrl(String specificLocale) {
        if(specificLocale != null){
            if(LanguagesManager.isLocaleEN(specificLocale)) {
                return "/api/get_events/";
            }else if(LanguagesManager.isLocaleZH(specificLocale)) {
                return "/zh/api/get_events/";
            }else if(LanguagesManager.isLocaleZHCN(specificLocale)) {
                return "/cn/api/get_events/";
            }
        }else{
            if(LanguagesManager.isLocaleEN()) {
                return "/api/get_events/";
            }else if(LanguagesManager.isLocaleZH()) {
                return "/zh/api/get_events/";
            }else if(LanguagesManager.isLocaleZHCN()) {
                return "/cn/api/get_events/";
            }
        }
        return "/api/get_events/";
    }

    public Task<JSONObject> doFetch(){
        // Passing null to getUrl makes the path follow the app's current locale, and the null day
        // keeps every day section.
        final String url = this.getUrl(null);
        return doFetch(url, null);
    }

    public Task<JSONObject> doFetchSpecificDay(String day){
        // Only the day section is narrowed; the path still follows the current locale. For any
        // rows to appear, day must equal one of the section keys "day1", "day2" or "day2-ss".
        final String url = this.getUrl(null);
        return doFetch(url, day);
    }

    public Task<JSONObject> doFetchSpecificLocale(String locale){
        // The locale argument picks only the path; the venue and title fields chosen in
        // revampDayFromEntry still follow the app's current locale.
        final String url = this.getUrl(locale);
        return doFetch(url, null);
    }

    public Task<JSONObject> doFetch(final String url, final String day) {
        // The completion source is used only on the network path; a stored copy returns an already
        // finished task instead.
        final Task<JSONObject>.TaskCompletionSource taskSource = Task.create();
        // The stored copy is looked up by path alone, so it holds the unfiltered reply and the day
        // filter is applied afresh on each call.
        JSONObject returnJobj = APIManager.loadJSONFile(url);
        if (returnJobj != null) {
            final JSONObject product = this.doAdapt(returnJobj, day);
            return Task.forResult(product);
        }else {
            // postAsync is given no body, and the continuation forwards any error unchanged to the
            // returned task.
            APIManager.postAsync(url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    if(task.getError() != null){
                        taskSource.setError(task.getError());
                    }else{
                        // The raw reply, not the adapted one, is saved under the path, which keeps
                        // one stored file usable for every day filter.
                        APIManager.saveJSONFile(task.getResult(), url);
                        // When doAdapt fails it yields null, so the caller receives a successful
                        // task whose result is null rather than an error.
                        final JSONObject product = doAdapt(task.getResult(), day);
                        taskSource.setResult(product);
                    }
                    return null;
                }
            });
            return taskSource.getTask();
        }
    }

    // day is the entry start index of a day: 1000, 2000 or 3000 for days A, B and C
    public void doAdaptAnyInObject(JSONArray schedules, Object any, int day) throws JSONException {
        // A section that is present but null adds nothing here, although doAdapt has already
        // placed its day header.
        if(any == null){
            return;
        }
        // In a list section every entry gets the section's own number and its letter as title, so
        // each row of day2 reads day 2000 with title "B". Any other day number leaves the title
        // empty.
        if(any instanceof JSONArray){
            JSONArray entries = (JSONArray)any;
            for(int i = 0; i < entries.length();i++){
                String character = "";
                if(day == 1000){
                    character = "A";
                }
                if(day == 2000){
                    character = "B";
                }
                if(day == 3000){
                    character = "C";
                }
                final JSONObject entry = entries.optJSONObject(i);
                final JSONObject entryDay = this.revampDayFromEntry(entry, day, character);
                schedules.put(entryDay);
            }
        }else if(any instanceof JSONObject){
            // In an object section j counts up from the section number before each key. For day
            // 2000, key "0" gets 2001, "models-of-social-innovation" gets 2002 and key "1" gets
            // 2008. A key whose value is neither an object nor a list is skipped but still uses up
            // its number.
            int j = day;
            final JSONObject categories = (JSONObject) any;
            // Keys are read in this fixed order. categories.get throws JSONException for a missing
            // key, which ends the section and makes doAdapt return null.
            final String[] hardcodeNames = {"0","models-of-social-innovation","social-innovation-in-various-settings","eco-system-for-enhancing-social-innovation","cross-sector-collaboration","social-impact-and-measurement","icsea-discussion", "1"};
            for(String key : hardcodeNames){
                j+=1;
                // A single object under a key becomes one row titled with the key itself.
                if(categories.get(key) instanceof JSONObject) {
                    final JSONObject entry = categories.optJSONObject(key);
                    final JSONObject entryDay = this.revampDayFromEntry(entry, j, key);
                    schedules.put(entryDay);
                }else if(categories.get(key) instanceof JSONArray) {
                    // A list under a key first gets its own header row with the same number and
                    // key, so each category list opens with a header.
                    JSONObject entryDay = this.makeDayHeader(j, key);
                    schedules.put(entryDay);
                    final JSONArray entries = categories.optJSONArray(key);
                    for(int i = 0; i < entries.length();i++){
                        final JSONObject entry = entries.optJSONObject(i);
                        entryDay = this.revampDayFromEntry(entry, j, key);
                        schedules.put(entryDay);
                    }
                }
            }
        }
    }

    /**
     * Builds {"schedules": [...]} by checking day1, day2 and day2-ss in that order. A null
     * specificDay takes every section present, a matching value takes only that section, and a
     * value matching no key yields an empty array. Each section gets a header from makeDayHeader
     * (1000/"A", 2000/"B" or 3000/"C") before its rows. Any exception during adapting makes the
     * whole result null.
     */
    public JSONObject doAdapt(JSONObject object, String specificDay) {
        JSONObject product;
        try {
            product = new JSONObject();
            final JSONArray schedules = new JSONArray();
            if(object.has("day1") && (specificDay == null || specificDay.equals("day1"))){
                JSONObject entryDay = this.makeDayHeader(1000, "A");
                schedules.put(entryDay);
                doAdaptAnyInObject(schedules, object.opt("day1"), 1000);
            }
            if(object.has("day2") && (specificDay == null || specificDay.equals("day2"))){
                JSONObject entryDay = this.makeDayHeader(2000, "B");
                schedules.put(entryDay);
                doAdaptAnyInObject(schedules, object.opt("day2"), 2000);
            }
            if(object.has("day2-ss") && (specificDay == null || specificDay.equals("day2-ss"))){
                JSONObject entryDay = this.makeDayHeader(3000, "C");
                schedules.put(entryDay);
                doAdaptAnyInObject(schedules, object.opt("day2-ss"), 3000);
            }
            product.put("schedules", schedules);
        } catch (JSONException e) {
            e.printStackTrace();
            product = null;
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    /**
     * Builds a header row by sending a synthesized entry through revampDayFromEntry. The entry has
     * id -2, an empty title and an empty tk_time. The resulting row has the same keys as an API
     * header: day, title, id, type "header", time "" and event_title "".
     */
    public JSONObject makeDayHeader(int day, String dayTitle){
        JSONObject product;
        try {
            JSONObject headerEntry = new JSONObject();
            JSONObject headerCustomFields = new JSONObject();
            headerCustomFields.put("tk_time", "");
            headerEntry.put("custom_fields", headerCustomFields);
            headerEntry.put("title","");
            headerEntry.put("id",-2);
            product = this.revampDayFromEntry(headerEntry, day, dayTitle);
        } catch (JSONException e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    public JSONObject revampDayFromEntry(JSONObject entry, int day, String dayTitle){
        JSONObject product = new JSONObject();
        try {
            // An entry without an id, or with a non-numeric one, reads as -1 and gives a null row.
            // A null entry throws here; the catch below also turns that into null.
            final int entryId = entry.optInt("id", -1);
            if(entryId == -1){
                return null;
            }
            product.put("day", day);
            product.put("title", dayTitle);
            product.put("id", entryId);
            // Ids 0 and -2 both mark headers: 0 as sent by the API and -2 as made by
            // makeDayHeader. Headers read tk_time as a plain string, while regular entries read it
            // as the first item of a list.
            if(entryId == 0 || entryId == -2){ //if is a header the api change a little bit.
                product.put("type", "header");
                product.put("time", entry.optJSONObject("custom_fields") == null ? "" : entry.optJSONObject("custom_fields").optString("tk_time"));
                product.put("event_title", entry.optString("title"));
            }else if(entryId != 0){
                product.put("type", entry.optString("type"));
                product.put("slug", entry.optString("slug"));
                product.put("url", entry.optString("url"));
                product.put("status", entry.optString("status"));
                product.put("event_title", entry.optString("title"));
                product.put("event_title_plain", entry.optString("title_plain"));

                // time and venue are set only when their list exists, so a row without them lacks
                // the key instead of holding an empty string.
                if(entry.optJSONObject("custom_fields")!=null && entry.optJSONObject("custom_fields").optJSONArray("tk_time")!= null) {
                    product.put("time", entry.optJSONObject("custom_fields").optJSONArray("tk_time").optString(0));
                }
                // Both Chinese locales share the tk_venue_zh field. The speaker titles below split
                // them into tk_title_zh and tk_title_cn.
                if(LanguagesManager.isLocaleZH() || LanguagesManager.isLocaleZHCN()){
                    if(entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_venue_zh")!= null) {
                        product.put("venue", entry.optJSONObject("custom_fields").optJSONArray("tk_venue_zh").optString(0));
                    }
                }else {
                    if(entry.optJSONObject("custom_fields") != null && entry.optJSONObject("custom_fields").optJSONArray("tk_venue")!= null) {
                        product.put("venue", entry.optJSONObject("custom_fields").optJSONArray("tk_venue").optString(0));
                    }
                }

                // Each of the three role lists maps to the same person shape {id, url,
                // speaker_name, speaker_title}. They are stored as keynote_speaker to
                // keynote_speakers, speaker to speakers and facilitator to facilitators, and an
                // absent list leaves its key out.
                final JSONObject people = entry.optJSONObject("related_people");
                if(people != null) {
                    JSONArray keynote_speakers = people.optJSONArray("keynote_speaker");
                    if (keynote_speakers != null) {
                        final JSONArray productSpeakers = new JSONArray();
                        for (int j = 0; j < keynote_speakers.length(); j++) {
                            // A list item that is not an object comes back null here. The next
                            // call then throws, and the catch at the end turns that into a null
                            // row for the whole entry.
                            final JSONObject speaker = keynote_speakers.optJSONObject(j);
                            final JSONObject productSpeaker = new JSONObject();
                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));
                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }
                            }else if(LanguagesManager.isLocaleZHCN()){
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }
                            }else{
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                        }
                        product.put("keynote_speakers", productSpeakers);
                    }
                    // Plain speakers use the same mapping and are stored under "speakers".
                    JSONArray speakers = people.optJSONArray("speaker");
                    if (speakers != null) {
                        final JSONArray productSpeakers = new JSONArray();
                        for (int j = 0; j < speakers.length(); j++) {
                            final JSONObject speaker = speakers.optJSONObject(j);
                            final JSONObject productSpeaker = new JSONObject();
                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));
                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }
                            }else if(LanguagesManager.isLocaleZHCN()){
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }
                            }else{
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                        }
                        product.put("speakers", productSpeakers);
                    }


                    // Facilitators use the same mapping again and are stored under "facilitators".
                    JSONArray facilitators = people.optJSONArray("facilitator");
                    if (facilitators != null) {
                        final JSONArray productSpeakers = new JSONArray();
                        for (int j = 0; j < facilitators.length(); j++) {
                            final JSONObject speaker = facilitators.optJSONObject(j);
                            final JSONObject productSpeaker = new JSONObject();
                            productSpeaker.put("id", speaker.optInt("id"));
                            productSpeaker.put("url", speaker.optString("url"));
                            productSpeaker.put("speaker_name", speaker.optString("title"));
                            if (LanguagesManager.isLocaleZH()) {
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }
                            }else if(LanguagesManager.isLocaleZHCN()){
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }
                            }else{
                                if (speaker.optJSONObject("custom_fields") != null && speaker.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    productSpeaker.put("speaker_title", speaker.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            productSpeakers.put(productSpeaker);
                        }
                        product.put("facilitators", productSpeakers);
                    }
                }
            }
        } catch (JSONException e) {
            // Any failure throws away the partly built row and returns null.
            e.printStackTrace();
            product = null;
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }
}
