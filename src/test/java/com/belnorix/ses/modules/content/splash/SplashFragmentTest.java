/*
 * Checks, under Robolectric, that SplashFragment.removeDuplicates leaves its imageURLs list with
 * each address once, in the order each first appeared.
 */
package com.belnorix.ses.modules.content.splash;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    @Test
    public void removeDuplicatesKeepsTheFirstOfEachImageInOrder() {
        SplashFragment splash = new SplashFragment();
        // Wrapped in an ArrayList because a list from Arrays.asList is fixed-size.
        splash.imageURLs = new ArrayList<>(Arrays.asList("a", "b", "a", "a", "c", "b", "c"));
        splash.removeDuplicates();
        // Of the seven entries, the later two a's, the second b and the second c go, leaving a, b,
        // c.
        assertEquals(Arrays.asList("a", "b", "c"), splash.imageURLs);
    }
}
