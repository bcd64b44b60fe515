/*
 * Checks how CenterFragment.loadDataFromTask reports a failed and a cancelled fetch to its
 * listener, through both overloads. reports installs a listener that records each callback as a
 * short label and returns the labels in call order.
 */
package com.belnorix.ses.modules.content;

import static org.junit.Assert.assertEquals;

import com.belnorix.ses.modules.content.global.parser.ListParser;

import bolts.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {

    /** What the list loader reports for a fetch, through the overload that parses the fetched JSON or a given result. */
    static List<String> reports(Task<JSONObject> fetch, boolean givenResult) throws Exception {
        // Contents calls also record the list size, so "contents 0" means an empty list was
        // delivered.
        List<String> calls = new ArrayList<>();
        CenterFragment fragment = new CenterFragment();
        fragment.onLoadDataFromSourceListener = new CenterFragment.OnLoadDataFromSourceListener() {
            public void onLoadContents(List<JSONObject> objects) { calls.add("contents " + objects.size()); }
            public void onLoadDetails(JSONObject object) { calls.add("details"); }
            public void onLoadRefreshComplete() { calls.add("refreshed"); }
            public void onLoadMoreComplete() { calls.add("more"); }
            public void onLoadFailure(Exception error) { calls.add("failure"); }
            public void onLoadFetchedEmptyResult() { calls.add("empty"); }
        };
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("posts"));
        // With givenResult set, the overload taking an extra empty JSONObject is used; otherwise
        // the one without it.
        if (givenResult) {
            fragment.loadDataFromTask(new ListParser(), fetch, new JSONObject(), keys, true);
        } else {
            fragment.loadDataFromTask(new ListParser(), fetch, keys, true);
        }
        return calls;
    }

    @Test
    public void aFailedFetchIsReportedAndACancelledOneIsEmptyAndBothComplete() throws Exception {
        for (boolean givenResult : new boolean[] {false, true}) {
            // A failure yields failure then refreshed, while a cancellation yields empty, an empty
            // contents and refreshed. The labels are read as soon as the call returns, so the
            // callbacks have already run by then.
            assertEquals(Arrays.asList("failure", "refreshed"), reports(Task.<JSONObject>forError(new Exception("offline")), givenResult));
            assertEquals(Arrays.asList("empty", "contents 0", "refreshed"), reports(Task.<JSONObject>cancelled(), givenResult));
        }
    }
}
