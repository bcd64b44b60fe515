package com.belnorix.ses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

    @Test
    public void showsTitleTogglesMenuAndListsEntries() throws Exception {
        AppMainActivity activity = ContentStandIn.startApp();
        View bar = activity.getActionBar().getCustomView();
        assertEquals("SES Conference", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        View menu = activity.findViewById(R.id.menu_frame);
        assertFalse(menu.isShown());
        bar.findViewById(R.id.left_menu_button).performClick();
        assertTrue(menu.isShown());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_menu_list);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, list.getChildCount());
        String[] entries = {"News", "Schedule", "Speakers", "Videos", "Contact Us"};
        for (int i = 0; i < entries.length; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            assertEquals(entries[i], name.getText().toString());
        }
        bar.findViewById(R.id.left_menu_button).performClick();
        assertFalse(menu.isShown());
    }
}
