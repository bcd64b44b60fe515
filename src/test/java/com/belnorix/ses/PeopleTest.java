/*
 * Covers the speakers list, the people details page and their error pages against the local
 * content server. The list test builds every row straight from the adapter, so rows off screen
 * count too, and checks that each run of three rows is one header and two people. details() pushes
 * a PeopleDetailsFragment by slug and waits for its title; it serves both a person found in the
 * listed groups and one fetched alone. Tests that stop the server restart it in finally.
 */
package com.belnorix.ses;

import static com.belnorix.ses.ContentStandIn.click;
import static com.belnorix.ses.ContentStandIn.openFromMenu;
import static com.belnorix.ses.ContentStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.content.peopledetails.PeopleDetailsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void speakersListShowsEveryGroupUnderItsHeaderAndOpensPeople() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        openFromMenu(activity, 2, -1);
        ListView list = (ListView) page(activity).getView().findViewById(R.id.plListView);
        ContentStandIn.waitUntil(() -> list.getChildCount() > 1);
        ListAdapter adapter = list.getAdapter();
        String[] rows = {"Keynote Speakers", "Ada Chan", "Ben Lee", "Speakers", "Carol Ng", "David Ho",
                "Facilitators", "Emma Wu", "Frank Lau", "Respondents", "Grace Yip", "Henry Tam"};
        // Four groups of one header and two people each give 12 rows.
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, list);
            // Headers sit at positions 0, 3, 6 and 9, so i % 3 == 0 marks them; header rows hide
            // the avatar and are not clickable.
            boolean header = i % 3 == 0;
            assertEquals(rows[i], text(row, header ? R.id.speaker_list_title : R.id.speaker_name));
            assertEquals(header ? View.GONE : View.VISIBLE, row.findViewById(R.id.speaker_avatar).getVisibility());
            assertEquals(!header, adapter.isEnabled(i));
        }
        assertEquals("Founder, Harbour Works", text(adapter.getView(1, null, list), R.id.speaker_title));
        // Waits until every laid-out person row has an avatar drawable, since images load
        // asynchronously.
        ContentStandIn.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView avatar = (ImageView) list.getChildAt(i).findViewById(R.id.speaker_avatar);
                if (i % 3 != 0 && avatar.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The item's avatar field is expected to be an absolute URL on the server's base URL.
        assertEquals(ContentStandIn.baseUrl() + "/images/ada-chan.png", ((JSONObject) adapter.getItem(1)).getString("avatar"));

        // A row reused for another speaker drops the old avatar while the new one loads.
        ImageView avatar = (ImageView) list.getChildAt(1).findViewById(R.id.speaker_avatar);
        // Clearing the memory cache keeps the next avatar from being set at once, so the reused
        // row's drawable can be seen empty right after getView.
        ImageLoader.getInstance().clearMemoryCache();
        // Passing row 1's view as convertView for position 2 makes getView reuse the same
        // ImageView.
        adapter.getView(2, list.getChildAt(1), list);
        assertNull(avatar.getDrawable());

        // Position 4 is the first person of the second group.
        click(list, 4);
        assertEquals("carol-ng", page(activity).getArguments().getString("slug"));
        assertTrue(page(activity) instanceof PeopleDetailsFragment);
    }

    static View details(AppMainActivity activity, String slug) {
        ContentStandIn.pushDetails(activity, new PeopleDetailsFragment(), slug);
        View view = page(activity).getView();
        // The title starts empty and fills after loading, so a non-empty title means the page is
        // ready.
        ContentStandIn.waitUntil(() -> !text(view, R.id.people_title).isEmpty());
        return view;
    }

    @Test
    public void peopleDetailsShowListedAndFetchedPeople() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        View ada = details(activity, "ada-chan");
        assertEquals("Ada Chan", text(ada, R.id.people_header_title));
        assertEquals("Ada Chan", text(ada, R.id.people_title));
        assertEquals("Founder, Harbour Works", text(ada, R.id.people_job_title));
        assertEquals("Ada Chan works on social enterprise.", text(ada, R.id.people_contents).trim());
        ImageView avatar = (ImageView) ada.findViewById(R.id.people_avatar);
        ContentStandIn.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        View ivy = details(activity, "ivy-kwok");
        assertEquals("Ivy Kwok", text(ivy, R.id.people_title));
        assertEquals("Community Organiser", text(ivy, R.id.people_job_title));
        // The person fetched alone is saved under its request path, so loadJSONFile finds it
        // afterwards.
        assertNotNull(APIManager.loadJSONFile("/people/ivy-kwok/?json=1"));
    }

    @Test
    public void speakersListSkipsAGroupThatItCannotRead() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        // Overwrites the cached "en" keynote group with an object whose keynote_speaker entry is
        // false. The list then drops that group's header and its two people, leaving 9 rows that
        // start at the second group's header.
        APIManager.saveJSONFile(new JSONObject().put("keynote_speaker", false), APIManager.getInstance().keynoteSpeakers.getUrl("en"));
        openFromMenu(activity, 2, -1);
        ListView list = (ListView) page(activity).getView().findViewById(R.id.plListView);
        ContentStandIn.waitUntil(() -> list.getChildCount() > 1);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Speakers", text(list.getAdapter().getView(0, null, list), R.id.speaker_list_title));
    }

    @Test
    public void unreachableServerShowsNetworkErrorOnSpeakersAndPeople() throws Exception {
        AppMainActivity activity = ContentStandIn.mainActivityWithServerDown();
        try {
            openFromMenu(activity, 2, -1);
            ContentStandIn.waitForNetworkError(activity);
            // A details page pushed while the server is down shows the same error layout.
            ContentStandIn.pushDetails(activity, new PeopleDetailsFragment(), "ivy-kwok");
            ContentStandIn.waitForNetworkError(activity);
        } finally {
            ContentStandIn.restart();
        }
    }
}
