/*
 * Drives NewsWebListFragment's WebView by hand through Robolectric's shadow. It reads the last
 * loaded data and URL, fires onPageFinished so the fragment appends its items, then checks the
 * JavaScript calls that scrolling and setHTML send into the page.
 */
package com.belnorix.ses;

import static com.belnorix.ses.ContentStandIn.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belnorix.ses.modules.content.global.webview.ScrollDetectWebView;
import com.belnorix.ses.modules.content.news.NewsWebListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsWebListTest {

    @Test
    public void showsTheLocaleItemsAndAppendsNothingAtTheEnd() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        activity.switchContent(new NewsWebListFragment());
        ScrollDetectWebView webView = (ScrollDetectWebView) page(activity).getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("News<br/>"));

        // Robolectric does not finish a page load by itself, so the test calls the client's
        // onPageFinished to make the fragment append the items.
        shadow.getWebViewClient().onPageFinished(webView, "file:///android_res/drawable/");
        String items = shadow.getLastLoadedUrl();
        assertTrue(items, items.startsWith("javascript:appendText('"));
        assertTrue(items, items.contains("Registration is open<br/>") && items.contains("The two-day programme is now online."));

        webView.scrollTo(0, 10);
        // Once every item has been appended, a scroll sends appendText with an empty string.
        assertEquals("javascript:appendText('')", shadow.getLastLoadedUrl());

        // Line breaks, backslashes and quotes stay inside the script's string.
        webView.setHTML("<p>a\nb</p>\\'");
        // In the input, the newline becomes backslash-n, the lone backslash is doubled, and the
        // quote gets a backslash in front.
        assertEquals("javascript:setText('<p>a\\nb</p>\\\\\\'')", shadow.getLastLoadedUrl());
    }
}
