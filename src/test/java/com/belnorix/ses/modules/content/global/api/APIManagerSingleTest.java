package com.belnorix.ses.modules.content.global.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnorix.ses.ContentStandIn;
import com.belnorix.ses.modules.languages.LanguagesManager;

import bolts.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIManagerSingleTest {

    @Before
    public void setUp() throws Exception {
        ContentStandIn.start();
        LanguagesManager.setLocaleEN();
    }

    /**
     * The slug appears only inside the url, so lookups by slug have to find it there.
     */
    static JSONObject person(String slug, String name) throws Exception {
        return new JSONObject().put("id", name.length()).put("title", name).put("custom_fields", new JSONObject())
                .put("url", APIManager.BASE_PEOPLE_URLPREFIX + slug + APIManager.BASE_PEOPLE_URLSUFFIX);
    }

    static void list(String url, String key, JSONObject... people) throws Exception {
        APIManager.saveJSONFile(new JSONObject().put(key, new JSONArray(java.util.Arrays.asList(people))), url);
    }

    static JSONObject result(Task<JSONObject> task) {
        ContentStandIn.waitUntil(task::isCompleted);
        return task.getResult();
    }

    @Test
    public void peopleAreLookedUpInTheListsInOrderThenInTheirOwnRoute() throws Exception {
        list("/api/get_keynotes/", "keynote_speaker", person("sam", "Keynote Sam"));
        list("/api/get_speakers/", "speaker", person("sam", "Speaker Sam"), person("tia", "Speaker Tia"));
        list("/api/get_facilitators/", "facilitator", person("tia", "Facilitator Tia"), person("uma", "Facilitator Uma"));
        // The respondents list is saved under the "facilitator" key as well.
        list("/api/get_respondents/", "facilitator", person("uma", "Respondent Uma"), person("vic", "Respondent Vic"));
        APIManager.saveJSONFile(new JSONObject().put("post", person("wen", "Stored Wen")), "/people/wen/?json=1");
        APIManagerPeopleSingle single = new APIManagerPeopleSingle();

        // Where a name sits in two lists the earlier list wins: sam comes from keynotes, tia from
        // speakers and uma from facilitators. These results are read without waiting, so saved
        // hits return completed tasks.
        assertEquals("Keynote Sam", single.doFetch("sam").getResult().getString("title"));
        assertEquals("Speaker Tia", single.doFetch("tia").getResult().getString("title"));
        assertEquals("Facilitator Uma", single.doFetch("uma").getResult().getString("title"));
        assertEquals("Respondent Vic", single.doFetch("vic").getResult().getString("title"));
        assertEquals("Stored Wen", single.doFetch("wen").getResult().getString("title"));
        assertEquals("Ivy Kwok", result(single.doFetch("ivy-kwok")).getString("title"));
        assertNotNull(APIManager.loadJSONFile("/people/ivy-kwok/?json=1"));
    }

    @Test
    public void eventsAreFoundInTheCachedListElseFetchedFromTheirRoute() throws Exception {
        JSONObject listed = new JSONObject().put("id", 7).put("slug", "listed").put("title", "Listed Event")
                .put("custom_fields", new JSONObject());
        // The list holds one event in day1 and an empty day2, saved at the English events URL.
        APIManager.saveJSONFile(new JSONObject().put("day1", new JSONArray().put(listed)).put("day2", new JSONObject()),
                new APIManagerEvents().getUrl("en"));
        APIManagerEventSingle single = new APIManagerEventSingle();

        Task<JSONObject> fromList = single.doFetch("listed");
        // A listed event comes back as an already completed task with its title mapped to
        // event_title.
        assertTrue(fromList.isCompleted());
        assertEquals("Listed Event", fromList.getResult().getString("event_title"));

        JSONObject fetched = result(single.doFetch("models-a"));
        assertEquals("Models in Practice", fetched.getString("event_title"));
        assertEquals("10:30 - 11:30", fetched.getString("time"));
        assertEquals("David Ho", fetched.getJSONArray("people").getJSONObject(0).getString("speaker_name"));
        assertNotNull(APIManager.loadJSONFile("/event/models-a/?json=1"));
    }
}
