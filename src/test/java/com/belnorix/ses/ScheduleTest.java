/*
 * Checks the three schedule day lists, the event details page and their network errors. scheduleOf
 * opens a day through the menu's nested list and waits for rows. row builds a fresh view for a
 * position from the adapter, so rows off screen can be checked. text returns null for a hidden
 * TextView, so a hidden value fails an equals check instead of matching stale text. The details
 * test reads the HTML handed to the WebView and calls its WebViewClient by hand to follow people
 * links.
 */
package com.belnorix.ses;

import static com.belnorix.ses.ContentStandIn.click;
import static com.belnorix.ses.ContentStandIn.openFromMenu;
import static com.belnorix.ses.ContentStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorix.ses.modules.content.peopledetails.PeopleDetailsFragment;
import com.belnorix.ses.modules.content.scheduledetails.ScheduleDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    static ListView scheduleOf(AppMainActivity activity, int day) {
        openFromMenu(activity, 1, day);
        ListView list = (ListView) page(activity).getView().findViewById(R.id.plListView);
        ContentStandIn.waitUntil(() -> list.getChildCount() > 1);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A freshly built row is not attached, so isShown is false for all its views; the view's
        // own VISIBLE flag decides in that case.
        return view.isShown() || view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eachDayListsHeaderCategoriesAndSessionsAndOpensDetails() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();

        ListView day1 = scheduleOf(activity, 0);
        assertEquals("Day 1", text(row(day1, 0), R.id.schedule_header_title));
        assertEquals("Morning", text(row(day1, 1), R.id.schedule_left_td));
        assertEquals("Opening Keynote", text(row(day1, 2), R.id.schedule_left_td));
        assertEquals("09:30 - 10:30", text(row(day1, 2), R.id.schedule_right_td));
        // Session rows hide the header block.
        assertEquals(View.GONE, row(day1, 2).findViewById(R.id.header).getVisibility());

        ListView day2 = scheduleOf(activity, 1);
        ListAdapter adapter = day2.getAdapter();
        // Day 2 has 14 rows, from the header at 0 to the closing plenary at 13.
        assertEquals(14, adapter.getCount());
        View plenary = row(day2, 1);
        assertEquals("Plenary", text(plenary, R.id.schedule_header_subtitle));
        assertEquals("Day 2 Plenary", text(plenary, R.id.schedule_left_td));
        View category = row(day2, 2);
        assertEquals("Models of Social Innovation", text(category, R.id.schedule_header_subtitle));
        // Category rows colour their subtitle's background, here rgb(45, 172, 127), and hide the
        // session text.
        assertEquals(Color.rgb(45, 172, 127), ((ColorDrawable) category.findViewById(R.id.schedule_header_subtitle).getBackground()).getColor());
        assertEquals(View.GONE, category.findViewById(R.id.schedule_left_td).getVisibility());
        // Category rows are not clickable, unlike session rows.
        assertFalse(adapter.isEnabled(2));
        assertEquals("Models in Practice", text(row(day2, 3), R.id.schedule_left_td));
        assertEquals("Closing Plenary", text(row(day2, 13), R.id.schedule_header_subtitle));

        ListView day3 = scheduleOf(activity, 2);
        assertEquals("Day 2 Special Sessions", text(row(day3, 0), R.id.schedule_header_title));
        assertEquals("Special Session: Youth", text(row(day3, 1), R.id.schedule_left_td));

        // Position 3 is the first session under the category at position 2, and its slug is
        // "models-a".
        click(day2, 3);
        ScheduleDetailsFragment details = (ScheduleDetailsFragment) page(activity);
        assertEquals("models-a", details.getArguments().getString("slug"));
    }

    static String html(WebView webView) {
        return ContentStandIn.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL()).data;
    }

    @Test
    public void detailsShowTheEventAndItsPeopleAndOpenPeopleWithAvatars() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        click(scheduleOf(activity, 0), 3);
        WebView webView = (WebView) page(activity).getView().findViewById(R.id.event_content);
        String html = html(webView);
        assertTrue(html, html.contains("<b>The Future of Work</b>"));
        assertTrue(html, html.contains("<p>The Future of Work</p>"));
        // At least one image in the page is loaded from a local file URL.
        assertTrue(html, html.contains("<img src=\"file://"));
        int carol = html.indexOf("Carol Ng");
        int ivy = html.indexOf("Ivy Kwok");
        int grace = html.indexOf("Grace Yip");
        // Each role heading comes before its person, and the roles appear in the order Speaker,
        // Facilitator, Respondent.
        assertTrue(html, 0 < html.indexOf("<p>Speaker</p>") && html.indexOf("<p>Speaker</p>") < carol && carol < html.indexOf("<p>Facilitator</p>")
                && html.indexOf("<p>Facilitator</p>") < ivy && ivy < html.indexOf("<p>Respondent</p>") && html.indexOf("<p>Respondent</p>") < grace);
        // Person links use either the action1 or the action0 scheme, with the slug in the query
        // string.
        assertTrue(html, html.contains("<a href='action1://?slug=carol-ng'>"));
        assertTrue(html, html.contains("<a href='action0://?slug=ivy-kwok'>"));
        // The bundled placeholder image is used, and no avatar path on the server appears.
        assertTrue(html, html.contains("file:///android_res/drawable/avatar_placeholder.jpg"));
        assertFalse(html, html.contains("src='" + ContentStandIn.baseUrl() + "/images/avatar"));

        ScheduleDetailsFragment details = (ScheduleDetailsFragment) page(activity);
        // Returning true means the WebView does not load the link itself; an action0 link leaves
        // the same details page in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "action0://?slug=ivy-kwok"));
        assertSame(details, page(activity));
        // An action1 link pushes a PeopleDetailsFragment with the slug taken from the query
        // string.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "action1://?slug=carol-ng");
        assertEquals("carol-ng", page(activity).getArguments().getString("slug"));
        assertTrue(page(activity) instanceof PeopleDetailsFragment);
    }

    @Test
    public void unreachableServerShowsNetworkErrorOnTheDayAndTheEvent() throws Exception {
        // Opens the main screen without the splash while the server is stopped.
        AppMainActivity activity = ContentStandIn.mainActivityWithServerDown();
        try {
            openFromMenu(activity, 1, 0);
            ContentStandIn.waitForNetworkError(activity);
            // The event page also shows the error layout when its load fails.
            ContentStandIn.pushDetails(activity, new ScheduleDetailsFragment(), "models-a");
            ContentStandIn.waitForNetworkError(activity);
        } finally {
            // Brings the server back even if an assertion failed, so later tests can reach it.
            ContentStandIn.restart();
        }
    }
}
