/*
 * Tests ListParser. manipulateResponse walks a key path into a response, keeps only the object
 * entries and either appends to or replaces its jsonList. fetchResponseFromSource reads a JSON
 * asset and keeps the last one read in jsonObject.
 */
package com.belnorix.ses.modules.content.global.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class ListParserTest {

    static ArrayList<String> keys(String... keys) {
        return new ArrayList<>(Arrays.asList(keys));
    }

    @Test
    public void walksTheKeyPathAndAppendsOrReplacesTheList() throws Exception {
        ListParser parser = new ListParser();
        // posts holds two objects with the number 7 between them.
        JSONObject response = new JSONObject("{\"data\":{\"posts\":[{\"id\":1},7,{\"id\":2}]}}");
        ArrayList<String> path = keys("data", "posts");
        Task<List<JSONObject>> batch = parser.manipulateResponse(response, path, true);
        // The 7 is dropped, leaving two objects, the second with id 2.
        assertEquals(2, batch.getResult().size());
        assertEquals(2, batch.getResult().get(1).getInt("id"));
        // The key path is consumed as it is walked, leaving only its last key in the caller's
        // list.
        assertEquals(keys("posts"), path);

        // false appends one item to the two already held, giving three; true then replaces them
        // all, leaving one.
        parser.manipulateResponse(new JSONObject("{\"posts\":[{\"id\":3}]}"), keys("posts"), false);
        assertEquals(3, parser.jsonList.size());
        parser.manipulateResponse(new JSONObject("{\"posts\":[{\"id\":4}]}"), keys("posts"), true);
        assertEquals(1, parser.jsonList.size());

        // A missing key faults the task and leaves jsonList as it was.
        assertTrue(parser.manipulateResponse(response, keys("data", "missing"), true).isFaulted());
        assertEquals(1, parser.jsonList.size());
    }

    @Test
    public void readsJsonAssetsAndFailsOnMissingOnes() throws Exception {
        ListParser parser = new ListParser();
        assertEquals("Enquiries", parser.fetchResponseFromSource("json/contactus_index_en.json").getResult().getString("enquiry"));
        assertTrue(parser.fetchResponseFromSource("json/no_such_file.json").isFaulted());
        // The failed read leaves the previously read asset in jsonObject.
        assertEquals("Enquiries", parser.jsonObject.getString("enquiry"));
    }
}
