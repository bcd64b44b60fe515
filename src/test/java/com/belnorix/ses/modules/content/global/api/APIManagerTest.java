package com.belnorix.ses.modules.content.global.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnorix.ses.ContentStandIn;
import com.belnorix.ses.modules.languages.LanguagesManager;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {

    @Before
    public void setUp() throws Exception {
        ContentStandIn.start();
        LanguagesManager.setLocaleEN();
    }

    @Test
    public void loggingCallsFetchAndLogEachContentType() {
        APIManager api = APIManager.getInstance();
        // These calls only start fetches; their log lines arrive later, which is why the next step
        // polls.
        api.checkCache();
        api.news();
        api.events();
        api.keynoteSpeakers();
        api.speakers();
        api.facilitators();
        api.respondents();
        api.eventSingle("impact");
        api.peopleSingle("ivy-kwok");
        api.videos();
        String[] headers = {"CACHE", "NEWS", "EVENTS", "KEYNOTE SPEAKERS", "SPEAKERS", "FACILITATORS", "RESPONDENTS",
                "EVENT SINGLE", "PEOPLE SINGLE", "VIDEOS"};
        List<String> logged = new ArrayList<>();
        // The log copy is rebuilt on each poll; with ten headers it is done at exactly twenty
        // messages.
        ContentStandIn.waitUntil(() -> {
            logged.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TASK RETURN...")) {
                logged.add(item.msg);
            }
            return logged.size() == 2 * headers.length;
        });
        for (String header : headers) {
            int at = logged.indexOf("====== " + header + " ======");
            assertTrue(header, at >= 0);
            // The line after each header is the result: the cache check logs a version starting
            // "1.0.0", the rest log JSON text starting "{".
            assertTrue(header + " " + logged.get(at + 1), logged.get(at + 1).startsWith(header.equals("CACHE") ? "1.0.0" : "{"));
        }
        String all = String.join("\n", logged);
        assertTrue(all, all.contains("Measuring Impact") && all.contains("Ivy Kwok") && all.contains("vid0000002"));
    }

    @Test
    public void storedResponsesAreServedWithoutARequest() throws Exception {
        APIManager api = APIManager.getInstance();
        // With the server down, any result must come from the files saved just below, under each
        // URL for a null locale.
        ContentStandIn.stop();
        try {
            APIManager.saveJSONFile(new JSONObject().put("posts", "stored"), api.news.getUrl(null));
            APIManager.saveJSONFile(new JSONObject().put("items", "stored"), api.videos.getUrl(null));
            APIManager.saveJSONFile(new JSONObject().put("speaker", new JSONArray()), api.speakers.getUrl(null));
            APIManager.saveJSONFile(new JSONObject().put("day1", new JSONArray()), api.events.getUrl(null));
            Task<JSONObject> news = api.news.doFetch();
            Task<JSONObject> videos = api.videos.doFetch();
            Task<JSONObject> speakers = api.speakers.doFetch();
            Task<JSONObject> events = api.events.doFetch();
            // Results are read without waiting, so stored files give completed tasks.
            assertEquals("stored", news.getResult().getString("posts"));
            assertEquals("stored", videos.getResult().getString("items"));
            // Speakers and events pass through their adapters, so results are read under people
            // and schedules. Each holds one item even though the saved arrays were empty.
            assertEquals(1, speakers.getResult().getJSONArray("people").length());
            assertEquals(1, events.getResult().getJSONArray("schedules").length());
        } finally {
            ContentStandIn.restart();
        }
    }

    @Test
    public void aResponseThatIsNotJSONFailsTheRequest() {
        // An image URL returns a body that is not JSON.
        Task<JSONObject> task = APIManager.postAsync(ContentStandIn.baseUrl() + "/images/news-1.png", null);
        ContentStandIn.waitUntil(task::isCompleted);
        assertTrue(task.isFaulted());
    }
}
