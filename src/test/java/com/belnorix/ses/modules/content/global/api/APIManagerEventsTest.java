/*
 * Tests APIManagerEvents.doAdapt, which flattens the raw schedule into one "schedules" array. It
 * also tests the locale-dependent fields set by revampDayFromEntry and by the speakers and
 * single-person adapters. raw builds day1 as an array, day2 as an object keyed by category, and
 * day2-ss as an array, and the tests read the output by index. tearDown sets the locale back to
 * English so later tests start from it.
 */
package com.belnorix.ses.modules.content.global.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnorix.ses.modules.languages.LanguagesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIManagerEventsTest {

    /**
     * The eight day2 keys raw fills; dropping one of them makes doAdapt return null.
     */
    static final String[] CATEGORIES = {"0", "models-of-social-innovation", "social-innovation-in-various-settings",
            "eco-system-for-enhancing-social-innovation", "cross-sector-collaboration", "social-impact-and-measurement",
            "icsea-discussion", "1"};

    /**
     * Builds an entry with an English and a traditional Chinese venue, and a speaker whose title
     * exists in three language variants.
     */
    static JSONObject event(int id) throws Exception {
        return new JSONObject().put("id", id).put("slug", "e" + id).put("title", "Event " + id)
                .put("custom_fields", new JSONObject().put("tk_time", new JSONArray().put("10:00"))
                        .put("tk_venue", new JSONArray().put("Hall")).put("tk_venue_zh", new JSONArray().put("會堂")))
                .put("related_people", new JSONObject().put("speaker", new JSONArray().put(new JSONObject().put("id", 9)
                        .put("title", "Sam").put("custom_fields", new JSONObject().put("tk_title", new JSONArray().put("Chair"))
                                .put("tk_title_zh", new JSONArray().put("主席")).put("tk_title_cn", new JSONArray().put("主席（简）"))))));
    }

    static JSONObject raw() throws Exception {
        JSONObject day2 = new JSONObject();
        for (String category : CATEGORIES) {
            day2.put(category, new JSONArray().put(event(200)));
        }
        // Category "0" gets a single object instead of an array, and one category gets the string
        // "none", so doAdapt also sees values that are not arrays.
        day2.put("0", event(201)).put("social-innovation-in-various-settings", "none");
        JSONObject header = new JSONObject().put("id", 0).put("title", "Morning")
                .put("custom_fields", new JSONObject().put("tk_time", "09:00"));
        // day1 holds a header with id 0, event 101, and an entry with no id.
        return new JSONObject().put("day1", new JSONArray().put(header).put(event(101)).put(new JSONObject().put("title", "no id")))
                .put("day2", day2).put("day2-ss", new JSONArray().put(event(301)));
    }

    @After
    public void tearDown() {
        LanguagesManager.setLocaleEN();
    }

    @Test
    public void doAdaptFiltersTheDayAndNumbersHeadersAndCategories() throws Exception {
        APIManagerEvents events = new APIManagerEvents();
        // A null day adapts every day.
        JSONArray all = events.doAdapt(raw(), null).getJSONArray("schedules");
        JSONObject dayA = all.getJSONObject(0);
        // Output opens with a day A header carrying day 1000 and id -2.
        assertEquals(1000, dayA.getInt("day"));
        assertEquals(-2, dayA.getInt("id"));
        assertEquals("header", dayA.getString("type"));
        assertEquals("A", dayA.getString("title"));
        assertEquals("header", all.getJSONObject(1).getString("type"));
        assertEquals("09:00", all.getJSONObject(1).getString("time"));
        assertEquals("A", all.getJSONObject(2).getString("title"));
        assertEquals("e101", all.getJSONObject(2).getString("slug"));
        // The entry without an id leaves a null slot at index 3 rather than being dropped.
        assertTrue(all.isNull(3));
        assertEquals("B", all.getJSONObject(4).getString("title"));
        // Within day2 each category gets its own day value; a header with id -2 and an entry share
        // 2002.
        assertEquals(2001, all.getJSONObject(5).getInt("day"));
        assertEquals("0", all.getJSONObject(5).getString("title"));
        assertEquals(2002, all.getJSONObject(6).getInt("day"));
        assertEquals(-2, all.getJSONObject(6).getInt("id"));
        assertEquals(2002, all.getJSONObject(7).getInt("day"));
        assertEquals(2004, all.getJSONObject(8).getInt("day"));
        // day2-ss ends the list with a header titled C followed by its entry at day 3000.
        assertEquals("C", all.getJSONObject(all.length() - 2).getString("title"));
        assertEquals(3000, all.getJSONObject(all.length() - 1).getInt("day"));

        JSONArray day2 = events.doAdapt(raw(), "day2").getJSONArray("schedules");
        assertEquals("B", day2.getJSONObject(0).getString("title"));
        // Filtering to day2 removes six items: the four from day1 (its two headers, event 101 and
        // the null slot) and the two from day2-ss.
        assertEquals(all.length() - 6, day2.length());
        // An unknown day gives an empty array, not null.
        assertEquals(0, events.doAdapt(raw(), "day3").getJSONArray("schedules").length());

        JSONObject missing = raw();
        missing.getJSONObject("day2").remove("icsea-discussion");
        // A missing category makes the whole result null.
        assertNull(events.doAdapt(missing, null));
    }

    @Test
    public void venueAndTitlesFollowTheAppLocale() throws Exception {
        APIManagerEvents events = new APIManagerEvents();
        // Each case holds the locale, the expected venue and the expected speaker title. The
        // simplified Chinese case expects the traditional venue, because event has no simplified
        // venue field.
        String[][] cases = {{"en", "Hall", "Chair"}, {"zh", "會堂", "主席"}, {"zh_CN", "會堂", "主席（简）"}};
        for (String[] c : cases) {
            if (c[0].equals("en")) LanguagesManager.setLocaleEN();
            if (c[0].equals("zh")) LanguagesManager.setLocaleZH();
            if (c[0].equals("zh_CN")) LanguagesManager.setLocaleZHCN();
            JSONObject entry = events.revampDayFromEntry(event(5), 1000, "A");
            assertEquals(c[1], entry.getString("venue"));
            assertEquals(c[2], entry.getJSONArray("speakers").getJSONObject(0).getString("speaker_title"));
            // The same speaker entry goes through two more adapters, which put the localised title
            // under speaker_title and job_title.
            JSONObject person = event(5).getJSONObject("related_people").getJSONArray("speaker").getJSONObject(0);
            assertEquals(c[2], new APIManagerSpeakers().revampProductFromEntry(person).getString("speaker_title"));
            assertEquals(c[2], new APIManagerPeopleSingle().revampProductFromEntry(person).getString("job_title"));
        }
    }
}
