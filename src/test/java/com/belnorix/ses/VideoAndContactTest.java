package com.belnorix.ses;

import static com.belnorix.ses.ContentStandIn.click;
import static com.belnorix.ses.ContentStandIn.openFromMenu;
import static com.belnorix.ses.ContentStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAndContactTest {

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the menu entry for videos and returns the playlist ListView of the page now shown.
     */
    static ListView videos(AppMainActivity activity) {
        openFromMenu(activity, 3, -1);
        return (ListView) page(activity).getView().findViewById(R.id.plListView);
    }

    @Test
    public void videosListThePlaylistAndOpenTheTappedVideo() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        ListView list = videos(activity);
        ContentStandIn.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Opening Keynote", text(list.getChildAt(0), R.id.video_title));
        assertEquals("The Future of Work", text(list.getChildAt(1), R.id.video_title));
        ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.video_thumb);
        // A non-null drawable means the thumbnail image finished loading.
        ContentStandIn.waitUntil(() -> thumb.getDrawable() != null);

        // Tapping the second row must start a VIEW intent for that video's watch URL.
        click(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.youtube.com/watch?v=vid0000002", intent.getDataString());
    }

    @Test
    public void videosShowNetworkErrorWhileTheStandInIsDownAndRetry() throws Exception {
        AppMainActivity activity = ContentStandIn.mainActivityWithServerDown();
        try {
            ListView list = videos(activity);
            View error = page(activity).getView().findViewById(R.id.msNetworkErrorLayout);
            ContentStandIn.waitUntil(error::isShown);
            // The server is restarted before the error view is clicked, so the retry it triggers
            // can succeed.
            ContentStandIn.restart();
            error.performClick();
            ContentStandIn.waitUntil(() -> list.getChildCount() == 2);
        } finally {
            ContentStandIn.restart();
        }
    }

    @Test
    public void contactUsShowsTheEnquiryInEachLanguage() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        openFromMenu(activity, 4, -1);
        String[][] languages = {{"查詢", "會議秘書處"}, {"查询", "会议秘书处"}, {"Enquiries", "Conference Secretariat"}};
        int[] buttons = {R.id.left_menu_lang_zh, R.id.left_menu_lang_zh_CN, R.id.left_menu_lang_en};
        // Four passes cover three languages. Index (i + 2) % 3 gives 2, 0, 1, 2, so pass 0 checks
        // the starting English text. Each later pass checks the language whose button the previous
        // pass clicked, and the last pass clicks nothing.
        for (int i = 0; i <= languages.length; i++) {
            View view = page(activity).getView();
            String[] expected = languages[(i + 2) % 3];
            ContentStandIn.waitUntil(() -> text(view, R.id.enquiry_title).equals(expected[0]));
            // Only the first line of the contents is compared.
            assertEquals(expected[1], text(view, R.id.contents).split("\n")[0]);
            if (i < buttons.length) {
                activity.findViewById(buttons[i]).findViewById(R.id.name).performClick();
            }
        }
    }
}
