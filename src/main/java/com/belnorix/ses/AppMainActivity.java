/*
 * Hosts the main screen: a sliding left menu behind a content area whose fragments are swapped as
 * menu items are chosen. onCreate builds the action bar, the menu and the content frame, then
 * wires the language-change and menu-click callbacks, which both use the menu fragment created
 * earlier. centerFragment tracks the visible content fragment and centerFragments mirrors the
 * stack of shown fragments: pushContent adds to it, onBackPressed removes from it, and
 * switchContent resets it.
 */
package com.belnorix.ses;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.content.contactus.ContactUsFragment;
import com.belnorix.ses.modules.content.news.NewsListFragment;
import com.belnorix.ses.modules.content.schedule.ScheduleListFragment;
import com.belnorix.ses.modules.content.speaker.SpeakerListFragment;
import com.belnorix.ses.modules.content.video.VideoListFragment;
import com.belnorix.ses.modules.drawer.LeftMenuFragment;
import com.belnorix.ses.modules.drawer.data.MenuItem;
import com.belnorix.ses.modules.i18n.i18nParser;
import com.belnorix.ses.modules.languages.LanguagesButtons;

import java.util.ArrayList;
import java.util.List;

public class AppMainActivity extends SlidingFragmentActivity {

    private CenterFragment centerFragment;
    private LeftMenuFragment leftMenuFragment;
    /**
     * The last element is the current fragment, and the language-change callback refreshes every
     * fragment listed here.
     */
    private List<CenterFragment> centerFragments = new ArrayList<>();

    /**
     * Assigned in onCreate, so it is null before any instance is created and afterward refers to
     * the most recently created one.
     */
    public static AppMainActivity activity;

    public static AppMainActivity getInstance() {
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        Log.i("SES", "Starting app...");

        // set page title
        setTitle("SES");

        // enable sliding for sliding action bar
        setSlidingActionBarEnabled(true);

        Log.i("SES", "Init top nav bar...");
        initTopNavigationBar(savedInstanceState);

        Log.i("SES", "Init sliding menu...");
        initSlidingMenu(savedInstanceState);

        Log.i("SES", "Init center fragment...");
        initCenterFragment(savedInstanceState);

        Log.i("SES", "Init Language change callback...");
        initLanguageChangeCallback();

        Log.i("SES", "Init Left Menu Fragment Click callback...");
        // Must run after initSlidingMenu, which creates the leftMenuFragment this call
        // dereferences.
        initLeftMenuFragmentClickCallback();

        Log.i("SES", "Init First Home Fragment...");
        // Runs last so the content frame set up by initCenterFragment exists; with an empty back
        // stack the news list replaces the center fragment directly.
        initFirstHomeFragment();
    }

    private void initTopNavigationBar(Bundle savedInstanceState) {
        // get top action bar
        ActionBar actionBar = getActionBar();
        // set custom view for action bar
        actionBar.setCustomView(R.layout.app_center_top_navigation_bar);
        // enable display
        actionBar.setDisplayShowCustomEnabled(true);

        // set color background for action bar
        Drawable bgDrawable = new ColorDrawable(getResources().getColor(
                R.color.top_deep_grey));
        actionBar.setBackgroundDrawable(bgDrawable);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        ImageButton leftMenuButton = (ImageButton) actionBar.getCustomView()
                .findViewById(R.id.left_menu_button);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu if closed and closes it if open, with animation.
                getSlidingMenu().toggle(true);
            }
        });

        // The title text is the i18n value for "logo"; the language-change callback calls setTitle
        // again.
        setTitle();
    }

    private void setTitle() {
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        // The custom view must already be set on the action bar, or there is no view to search for
        // the title.
        title.setText(i18nParser.getInstance().getI18n("logo"));
    }

    private void initSlidingMenu(Bundle savedInstanceState) {
        // set the Below View
        leftMenuFragment = new LeftMenuFragment();
        // The menu frame layout must be the behind view before the transaction places
        // leftMenuFragment into R.id.menu_frame.
        setBehindContentView(R.layout.app_main_activity_menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, leftMenuFragment).commit();

        SlidingMenu slidingMenu = getSlidingMenu();

        // customize the SlidingMenu
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // Lets a drag from anywhere over the content open the menu.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    private void initCenterFragment(Bundle savedInstanceState) {
        // After recreation, the fragment stored under "centerFragment" by onSaveInstanceState is
        // restored; if there is none, a new empty CenterFragment is used.
        if (savedInstanceState != null) {
            centerFragment = (CenterFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "centerFragment");
        }

        if (centerFragment == null) {
              centerFragment = new CenterFragment();
        }

        // set the Above View
        setContentView(R.layout.app_main_activity_content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, centerFragment).commit();
    }

    private void initLanguageChangeCallback() {
        LanguagesButtons.getInstance().setOnLanguageChangeListener(new LanguagesButtons.OnLanguageChangeListener() {
            @Override
            public void onLanguageChange() {
                // Closes the menu, rebuilds the menu fragment and detaches and reattaches every
                // stacked center fragment so their views are rebuilt.
                setTitle();
                getSlidingMenu().showContent();
                leftMenuFragment.refreshLeftMenuFragment();
                for(CenterFragment fragment : centerFragments) {
                    fragment.refreshCenterFragment();
                }
            }
        });
    }

    private void initLeftMenuFragmentClickCallback() {
        // Only onClickItem changes the screen; the level callbacks do nothing.
        leftMenuFragment.setOnLeftMenuFragmentClickListener(new LeftMenuFragment.OnLeftMenuFragmentClickListener() {
            @Override
            public void onClickItemAtLevel2(MenuItem aItem) {
            }

            @Override
            public void onClickItemAtLevel1(MenuItem aItem) {
            }

            @Override
            public void onClickItemAtLevel0(MenuItem aItem) {
            }

            @Override
            public void onClickItem(MenuItem aItem) {
                // Each known key clears the back stack through switchContent and shows a new
                // fragment; "a", "b" and "c" all open the schedule list and differ only in its
                // "day" argument ("day1", "day2", "day2-ss"). An unknown key does nothing.
                if (aItem.key.equals("home")) {
                    NewsListFragment newsListFragment = new NewsListFragment();
                    switchContent(newsListFragment);
                    showContent();
                } else if (aItem.key.equals("a")) {
                    ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("day", "day1");
                    scheduleListFragment.setArguments(bundle);
                    switchContent(scheduleListFragment);
                    showContent();
                } else if (aItem.key.equals("b")) {
                    ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("day", "day2");
                    scheduleListFragment.setArguments(bundle);
                    switchContent(scheduleListFragment);
                    showContent();
                } else if (aItem.key.equals("c")) {
                    ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("day", "day2-ss");
                    scheduleListFragment.setArguments(bundle);
                    switchContent(scheduleListFragment);
                    showContent();
                } else if(aItem.key.equals("speakers")) {
                    SpeakerListFragment speakerListFragment = new SpeakerListFragment();
                    switchContent(speakerListFragment);
                    showContent();
                } else if(aItem.key.equals("videos")) {
                    VideoListFragment videoListFragment = new VideoListFragment();
                    switchContent(videoListFragment);
                    showContent();
                } else if(aItem.key.equals("contacts")) {
                    ContactUsFragment contactUsFragment = new ContactUsFragment();
                    switchContent(contactUsFragment);
                    showContent();
                }
            }
        });
    }

    private void initFirstHomeFragment() {
        NewsListFragment newsListFragment = new NewsListFragment();
        switchContent(newsListFragment);
        showContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so initCenterFragment can restore the same fragment after recreation.
        getSupportFragmentManager().putFragment(outState, "centerFragment",
                centerFragment);
    }

    @Override
    public void onBackPressed() {
        int count = this.getSupportFragmentManager().getBackStackEntryCount();
        // Pops one entry and drops the last list element so centerFragment names the fragment
        // beneath it. Example: pushing A then B over home gives [home, A, B]; back pops B, leaving
        // [home, A] with centerFragment A.
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            centerFragments.remove(centerFragments.size() - 1);
            centerFragment = centerFragments.get(centerFragments.size() - 1);
        } else {
            super.onBackPressed();
        }
    }

    public void pushContent(CenterFragment fragment) {
        centerFragment = fragment;
        centerFragments.add(fragment);
        // Uses add rather than replace, so the previous fragment stays underneath and the back
        // stack entry lets onBackPressed undo the push.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        getSlidingMenu().showContent();
    }

    /**
     * Holds the fragment waiting for the pop started in switchContent; onBackStackChangedListener
     * reads it.
     */
    CenterFragment onBackStackChangedFragment;

    public void switchContent(CenterFragment fragment) {
        // popBackStack is asynchronous, so the new fragment is parked and a one-shot listener
        // commits it after the pop finishes; POP_BACK_STACK_INCLUSIVE with a null name pops every
        // entry.
        int count = this.getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            onBackStackChangedFragment = fragment;
            getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Emptied now; doSwitchContent later adds the new fragment as its only element.
            centerFragments.clear();
        } else {
            doSwitchContent(fragment);
        }
    }

    public void doSwitchContent(CenterFragment fragment) {
        centerFragment = fragment;
        centerFragments.add(fragment);
        // Replace without a back stack entry, so back from here does not return to the previous
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();
    }

    FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        // Removes itself after one call so later back stack changes, such as pushes, do not repeat
        // the switch.
        public void onBackStackChanged() {
            doSwitchContent(onBackStackChangedFragment);
            getSupportFragmentManager().removeOnBackStackChangedListener(this);
        }
    };
}
