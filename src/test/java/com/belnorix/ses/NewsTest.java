/*
 * Checks the news list and its details page against the local content server, and the network
 * error shown while that server is down. The first test reads rows through newsRow, which waits
 * for the list to fill, then taps a post and inspects the HTML handed to the WebView. The second
 * opens the main screen without the splash while the server is stopped. It restarts the server in
 * finally, so later tests still find it up.
 */
package com.belnorix.ses;

import static com.belnorix.ses.ContentStandIn.click;
import static com.belnorix.ses.ContentStandIn.newsRow;
import static com.belnorix.ses.ContentStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnorix.ses.modules.content.newsdetails.NewsDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void listShowsHeaderAndPostsAndOpensDetails() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        assertEquals("2026-11-20\nRegistration is open", newsRow(activity, 1));
        assertEquals("2026-11-25\nProgramme released", newsRow(activity, 2));
        ListView list = (ListView) page(activity).getView().findViewById(R.id.plListView);
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.news_list_header_title)).getText().toString());
        // Row 0 is the header: it shows the header title and hides the post-title view.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.news_list_title).getVisibility());

        click(list, 1);
        NewsDetailsFragment details = (NewsDetailsFragment) page(activity);
        WebView webView = (WebView) details.getView().findViewById(R.id.event_content);
        // Polls until the WebView has received loadDataWithBaseURL, since the details are filled
        // in only after a network load.
        String html = ContentStandIn.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL()).data;
        assertTrue(html, html.contains("<b>Registration is open</b>"));
        // The post body must be followed by an image whose src starts with the server's base URL.
        assertTrue(html, html.contains("<p>Register before the end of the month.</p><img src=\"" + ContentStandIn.baseUrl() + "/images/news-1.png\">"));
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndTappingRetries() throws Exception {
        AppMainActivity activity = ContentStandIn.mainActivityWithServerDown();
        try {
            View error = ContentStandIn.waitFor(() -> {
                View view = page(activity).getView().findViewById(R.id.msNetworkErrorLayout);
                return view.isShown() ? view : null;
            });
            assertEquals("Network error. Tap to retry.", ((TextView) error.findViewById(R.id.msNetworkErrorLayoutText)).getText().toString());
            // The server comes back on the same port before the tap, so the retry reaches it.
            ContentStandIn.restart();
            error.performClick();
            assertEquals("2026-11-20\nRegistration is open", newsRow(activity, 1));

            // A post that the cached list does not hold gives the details page its error too.
            NewsDetailsFragment details = new NewsDetailsFragment();
            Bundle args = new Bundle();
            args.putInt("itemID", 999);
            details.setArguments(args);
            activity.pushContent(details);
            ContentStandIn.waitForNetworkError(activity);
        } finally {
            // restart() does nothing while the server is running, so this call is harmless after
            // success and brings the server back if an assertion failed while it was down.
            ContentStandIn.restart();
        }
    }
}
