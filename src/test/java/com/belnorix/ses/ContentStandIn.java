package com.belnorix.ses;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorix.ses.modules.content.CenterFragment;
import com.belnorix.ses.modules.drawer.implementation.LeftMenuListLevel1;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.content.ContentServer;

/**
 * Runs the content stand-in in-process on a free port and points the app at it, and starts the app
 * the way a user does: the splash, then the main screen that it asks for.
 */
public class ContentStandIn {

    static ContentServer server;
    static int port;
    static boolean running;

    /** Must run before APIManager is first loaded, since its base URL is read then. */
    public static void start() throws IOException {
        if (server == null) {
            server = new ContentServer(Paths.get("stubs/content/store"));
            port = server.start(0);
            System.setProperty("ses.cms_url", server.baseUrl());
            System.setProperty("ses.youtube_url", server.baseUrl());
            running = true;
        }
    }

    public static void stop() {
        server.stop();
        running = false;
    }

    public static void restart() throws IOException {
        if (!running) {
            server.start(port);
            running = true;
        }
    }

    public static String baseUrl() {
        return server.baseUrl();
    }

    /** Lets the main looper and the network threads run until value gives non-null, for at most 60 s. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static void waitUntil(Supplier<Boolean> condition) {
        waitFor(() -> condition.get() ? Boolean.TRUE : null);
    }

    /** Launches the splash and waits for the main screen that it starts. */
    public static ActivityController<AppSplashActivity> launchSplash() throws IOException {
        start();
        return Robolectric.buildActivity(AppSplashActivity.class).setup();
    }

    public static AppMainActivity mainActivityAfter(AppSplashActivity splash) {
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(AppMainActivity.class, next).setup().get();
    }

    /** Opens the main screen, without the splash, while the stand-in is down; restart() brings it back. */
    public static AppMainActivity mainActivityWithServerDown() throws IOException {
        start();
        stop();
        return Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    public static AppMainActivity startApp() throws IOException {
        return mainActivityAfter(launchSplash().get());
    }

    static Fragment page(AppMainActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void click(ListView list, int position) {
        shadowOf(getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    static ExpandableListView menu(AppMainActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.left_menu_list);
    }

    /** Opens the menu and taps a top-level entry, or an entry of the nested schedule list. */
    static void openFromMenu(AppMainActivity activity, int entry, int scheduleDay) {
        activity.getActionBar().getCustomView().findViewById(R.id.left_menu_button).performClick();
        ExpandableListView menu = menu(activity);
        if (scheduleDay < 0) {
            click(menu, entry);
        } else {
            if (!menu.isGroupExpanded(1)) {
                click(menu, 1);
            }
            LeftMenuListLevel1 days = (LeftMenuListLevel1) menu.getChildAt(2);
            click(days, scheduleDay);
        }
    }

    /** Opens a details page for the given slug on top of the current page. */
    static void pushDetails(AppMainActivity activity, CenterFragment fragment, String slug) {
        Bundle args = new Bundle();
        args.putString("slug", slug);
        fragment.setArguments(args);
        activity.pushContent(fragment);
    }

    /** Waits until the current page shows its network error, whose tap retries. */
    static void waitForNetworkError(AppMainActivity activity) {
        waitUntil(() -> page(activity).getView().findViewById(R.id.msNetworkErrorLayout).isShown());
    }

    static String newsRow(AppMainActivity activity, int row) {
        ListView news = (ListView) page(activity).getView().findViewById(R.id.plListView);
        ContentStandIn.waitUntil(() -> news.getChildCount() > row);
        return ((TextView) news.getChildAt(row).findViewById(R.id.news_list_title)).getText().toString();
    }

}
