/*
 * Exercises the main screen through the taps a user makes. Every test starts from startApp, so the
 * splash has run and the news list is the base page. The ContentStandIn helpers idle the main
 * looper before reading the current page, which lets checks follow clicks directly. The tests
 * cover the action bar's menu toggle, each menu entry's page, language switching, the back stack,
 * and row reuse in the menu adapter.
 */
package com.belnorix.ses;

import static android.os.Looper.getMainLooper;
import static com.belnorix.ses.ContentStandIn.click;
import static com.belnorix.ses.ContentStandIn.menu;
import static com.belnorix.ses.ContentStandIn.newsRow;
import static com.belnorix.ses.ContentStandIn.openFromMenu;
import static com.belnorix.ses.ContentStandIn.page;
import static com.belnorix.ses.ContentStandIn.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorix.ses.modules.content.contactus.ContactUsFragment;
import com.belnorix.ses.modules.content.news.NewsListFragment;
import com.belnorix.ses.modules.content.newsdetails.NewsDetailsFragment;
import com.belnorix.ses.modules.content.schedule.ScheduleListFragment;
import com.belnorix.ses.modules.content.speaker.SpeakerListFragment;
import com.belnorix.ses.modules.content.video.VideoListFragment;
import com.belnorix.ses.modules.drawer.implementation.LeftMenuListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

    AppMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh activity launched through the splash, so menu state and the back
        // stack do not carry over between tests.
        activity = startApp();
    }

    @Test
    public void showsTitleTogglesMenuAndOpensOnTheNewsList() {
        View bar = activity.getActionBar().getCustomView();
        assertEquals("SES Conference", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        View menuFrame = activity.findViewById(R.id.menu_frame);
        assertFalse(menuFrame.isShown());
        bar.findViewById(R.id.left_menu_button).performClick();
        assertTrue(menuFrame.isShown());
        // Idling lets the menu list lay out its rows, so getChildAt returns them.
        shadowOf(getMainLooper()).idle();
        String[] entries = {"News", "Schedule", "Speakers", "Videos", "Contact Us"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], ((TextView) menu(activity).getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        bar.findViewById(R.id.left_menu_button).performClick();
        assertFalse(menuFrame.isShown());
        assertTrue(page(activity) instanceof NewsListFragment);
    }

    @Test
    public void menuEntriesOpenTheirPagesAndCloseTheMenu() {
        View menuFrame = activity.findViewById(R.id.menu_frame);
        // Indexed by menu position; slot 1 is null because the schedule entry expands into a
        // nested day list instead of opening a page.
        Class<?>[] pages = {NewsListFragment.class, null, SpeakerListFragment.class, VideoListFragment.class, ContactUsFragment.class};
        // Entry 0 comes last, so the news page is reopened from another page rather than from
        // itself.
        for (int entry : new int[] {2, 3, 4, 0}) {
            openFromMenu(activity, entry, -1);
            assertSame(pages[entry], page(activity).getClass());
            assertFalse(menuFrame.isShown());
        }
        String[] days = {"day1", "day2", "day2-ss"};
        for (int day = 0; day < 3; day++) {
            // openFromMenu expands the schedule group only while it is collapsed, so the second
            // and third days reuse the list that the first one expanded.
            openFromMenu(activity, 1, day);
            Fragment page = page(activity);
            assertTrue(page instanceof ScheduleListFragment);
            // Days 0, 1 and 2 map to the "day" argument values "day1", "day2" and "day2-ss".
            assertEquals(days[day], page.getArguments().getString("day"));
            assertFalse(menuFrame.isShown());
        }
    }

    /**
     * Opens the menu and taps a language row's label. It then checks that the menu closed and that
     * the action bar title, the first menu entry and the first news row show that language; the
     * last check waits for the news list to reload.
     */
    void chooseLanguage(int button, String title, String homeEntry, String firstNews) {
        activity.getActionBar().getCustomView().findViewById(R.id.left_menu_button).performClick();
        activity.findViewById(button).findViewById(R.id.name).performClick();
        assertFalse(activity.findViewById(R.id.menu_frame).isShown());
        assertEquals(title, ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        View entry = menu(activity).getExpandableListAdapter().getGroupView(0, false, null, menu(activity));
        assertEquals(homeEntry, ((TextView) entry.findViewById(R.id.name)).getText().toString());
        // Row 1 is the first post, because row 0 is the list header; its text is two lines joined
        // by a newline.
        assertEquals("2026-11-20\n" + firstNews, newsRow(activity, 1));
    }

    @Test
    public void languageButtonsReloadTitleMenuAndPages() {
        // Goes through Traditional Chinese, then Simplified Chinese, then back to English, so each
        // switch starts from a different language.
        chooseLanguage(R.id.left_menu_lang_zh, "SES 會議", "最新消息", "現已接受登記");
        chooseLanguage(R.id.left_menu_lang_zh_CN, "SES 会议", "最新消息", "现已接受登记");
        chooseLanguage(R.id.left_menu_lang_en, "SES Conference", "News", "Registration is open");
    }

    @Test
    public void backReturnsToThePageBelowAndLeavesTheAppFromTheBasePage() {
        NewsListFragment news = (NewsListFragment) page(activity);
        // Waits for the first post to appear before tapping, since click() does not wait for
        // network data.
        newsRow(activity, 1);
        click((ListView) news.getView().findViewById(R.id.plListView), 1);
        assertTrue(page(activity) instanceof NewsDetailsFragment);
        activity.onBackPressed();
        assertSame(news, page(activity));
        // One back press pops the details page and brings back the same fragment instance without
        // finishing the activity.
        assertFalse(activity.isFinishing());

        click((ListView) news.getView().findViewById(R.id.plListView), 2);
        assertTrue(page(activity) instanceof NewsDetailsFragment);
        // Opening a page from the menu after pushing details leaves the back stack empty, so the
        // next back press finishes the activity.
        openFromMenu(activity, 2, -1);
        assertTrue(page(activity) instanceof SpeakerListFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMenuRowReusedForAnEntryWithoutAnIconShowsNone() throws Exception {
        ExpandableListView menu = menu(activity);
        LeftMenuListAdapter adapter = (LeftMenuListAdapter) menu.getExpandableListAdapter();
        // Gives entry 0 an icon name, so its row's ImageView gets a drawable.
        adapter.getMenuChildAtIndex(0).put("icon", "avatar_placeholder");
        View row = adapter.getGroupView(0, false, null, menu);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());
        // Passing that same row as convertView for entry 2, which has no icon, must clear the
        // drawable rather than keep entry 0's.
        adapter.getGroupView(2, false, row, menu);
        assertNull(icon.getDrawable());
    }
}
