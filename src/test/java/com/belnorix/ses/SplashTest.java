package com.belnorix.ses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belnorix.ses.modules.content.global.api.APIManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void downloadsAllContentCachesImagesAndOpensMainScreen() throws Exception {
        AppSplashActivity splash = ContentStandIn.launchSplash().get();
        // The update check ran at start through its stand-in and showed nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TextView loading = (TextView) splash.findViewById(R.id.loading_view);
        // Keeps each distinct percentage in the order it was seen; a poll that sees the same value
        // as the last recorded one adds nothing.
        List<Integer> percents = new ArrayList<>();
        ContentStandIn.waitUntil(() -> {
            String text = loading.getText().toString();
            // Only text shaped like "Loading 42%" is read; stripping every non-digit from it
            // leaves "42".
            if (text.matches("Loading \\d+%")) {
                int percent = Integer.parseInt(text.replaceAll("\\D", ""));
                if (percents.isEmpty() || percents.get(percents.size() - 1) != percent) {
                    percents.add(percent);
                }
            }
            // Polling stops once the splash is finishing, which happens after it hands over to the
            // main screen.
            return splash.isFinishing();
        });
        // Each recorded percent must be above the one before, so a sequence such as [10, 40, 30]
        // fails and the whole list is shown as the message.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i) > percents.get(i - 1));
        }
        // If no percentage was ever seen the list is empty and this read throws, so the test fails
        // in that case too.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertNotNull(ContentStandIn.mainActivityAfter(splash));

        APIManager api = APIManager.getInstance();
        // Every content type must have been saved for all three locales; each URL is the failure
        // message when its file is absent.
        for (String locale : new String[] {"en", "zh", "zh_CN"}) {
            for (String url : new String[] {api.news.getUrl(locale), api.events.getUrl(locale), api.keynoteSpeakers.getUrl(locale),
                    api.speakers.getUrl(locale), api.facilitators.getUrl(locale), api.respondents.getUrl(locale)}) {
                assertNotNull(url, APIManager.loadJSONFile(url));
            }
        }
        for (String image : new String[] {"news-1.png", "event.png", "david-ho.png"}) {
            String url = ContentStandIn.baseUrl() + "/images/" + image;
            assertNotNull(url, DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()));
        }
    }

    @Test
    public void networkErrorDialogRetriesTheWholeDownload() throws Exception {
        ContentStandIn.start();
        ContentStandIn.stop();
        try {
            AppSplashActivity splash = ContentStandIn.launchSplash().get();
            AlertDialog dialog = ContentStandIn.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
            // The failed step stops the download, so no later step shows a dialog of its own.
            pause(1000);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            // The server comes back before the positive button is clicked, so the retried download
            // can reach it and finish.
            ContentStandIn.restart();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(ContentStandIn.mainActivityAfter(splash));
        } finally {
            // Runs even if an assertion failed, leaving the server up when the test ends.
            ContentStandIn.restart();
        }
    }

    /**
     * Waits by polling until the wall clock is strictly past the end time, so pause(1000) returns
     * only after more than 1000 ms.
     */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        ContentStandIn.waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aRotationKeepsTheDownloadAndOpensTheMainScreenOnce() throws Exception {
        ActivityController<AppSplashActivity> controller = ContentStandIn.launchSplash();
        // Recreating the activity stands in for a rotation; controller.get() afterwards returns
        // the new instance.
        controller.recreate();
        AppSplashActivity splash = controller.get();
        assertNotNull(ContentStandIn.mainActivityAfter(splash));
        pause(1000);
        // A second hand-over to the main screen would show up here as another started activity;
        // none may appear within a second.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Exactly one logged message containing CACHE under this tag shows the cache check ran
        // once across both activity instances.
        assertEquals(1, ShadowLog.getLogsForTag("TASK RETURN...").stream().filter(log -> log.msg.contains("CACHE")).count());
    }

    @Test
    public void aSavedFileThatLacksAFieldOffersRetry() throws Exception {
        // A real info response is saved first so the cache check finds matching info and keeps the
        // files; then the English speakers file is replaced by one entry that holds only an id.
        ContentStandIn.start();
        Task<JSONObject> info = APIManager.postAsync("/api/info/", null);
        ContentStandIn.waitUntil(info::isCompleted);
        APIManager.saveJSONFile(info.getResult(), "/api/info/");
        APIManager.saveJSONFile(new JSONObject().put("speaker", new JSONArray().put(new JSONObject().put("id", 7))),
                APIManager.getInstance().speakers.getUrl("en"));
        ContentStandIn.launchSplash();
        // The incomplete saved file ends in the same Network Error dialog a failed request gives.
        AlertDialog dialog = ContentStandIn.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
    }
}
