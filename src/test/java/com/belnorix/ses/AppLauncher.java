/*
 * Runs under Robolectric with native graphics so views can really be drawn into bitmaps. start()
 * goes from the splash to the main screen, using text() to read a TextView inside a given view and
 * save() to render an activity's decor view to a file.
 */
package com.belnorix.ses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, outside the default test run: starts the content stand-in, launches
 * the app from its splash, prints what the main screen shows and writes PNGs of the splash and the
 * main screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws IOException {
        AppSplashActivity splash = ContentStandIn.launchSplash().get();
        TextView loading = (TextView) splash.findViewById(R.id.loading_view);
        // The pattern needs the text to end in a space and a percentage of at least 1: "x 35%"
        // matches, while "x 0%" and "x 05%" do not.
        ContentStandIn.waitUntil(() -> loading.getText().toString().matches(".* [1-9]\\d*%"));
        save(splash, "splash.png");

        AppMainActivity main = ContentStandIn.mainActivityAfter(splash);
        ListView news = (ListView) main.findViewById(R.id.plListView);
        // More than one child means the header row and at least one post have been laid out.
        ContentStandIn.waitUntil(() -> news.getChildCount() > 1);

        System.out.println("Title: " + text(main.getActionBar().getCustomView(), R.id.title));
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_menu_list);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            // getGroupView is called with no convertView, so each entry gets a fresh row even if
            // the list has not laid it out.
            System.out.println("Menu: " + text(menu.getExpandableListAdapter().getGroupView(i, false, null, menu), R.id.name));
        }
        System.out.println("News header: " + text(news.getChildAt(0), R.id.news_list_header_title));
        for (int i = 1; i < news.getChildCount(); i++) {
            // A row's title holds two lines; swapping the newline for " | " keeps each row on one
            // printed line.
            System.out.println("News row: " + text(news.getChildAt(i), R.id.news_list_title).replace("\n", " | "));
        }
        save(main, "main.png");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void save(android.app.Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // throws an IOException instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screens/" + name);
    }
}
