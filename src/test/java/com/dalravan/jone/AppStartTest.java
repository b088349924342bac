/*
 * These tests launch App and MainActivity under Robolectric against the stub server, which each
 * test starts itself. The first checks the toolbar title, the fragment shown, and the drawer
 * entries. It waits for the device report and the videos list, then prints what is shown and saves
 * a PNG of the window. The second opens a drawer section and checks the title, the fragment tag,
 * and the web view.
 */
package com.dalravan.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: App and MainActivity as Robolectric launches them, against the stub server. Also the
 * README's start command: it prints what the first screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsToolbarDrawerAndVideos() throws Exception {
        // The server is started before the activity so that the activity's first requests reach
        // it.
        TestSupport.startServer();
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull("App made the request queue", app.getQueue());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view is laid out so that it has a size, which the later bitmap needs. A zero
        // width or height would make createBitmap throw.
        View decor = TestSupport.layOut(activity);
        TextView title = activity.findViewById(R.id.titleToolBar);
        assertEquals("VIDEOS", title.getText().toString());
        assertEquals("videos", activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag());

        List<String> entries = TestSupport.texts(activity.findViewById(R.id.menuRecycler));
        assertEquals(List.of("VIDEOS", "GRILLE TV", "RADIO", "E-SHOP", "INFOS"), entries);

        // More than one text in the list means the videos page has loaded, not just an empty list.
        TestSupport.waitFor("the device report", () -> !StubServer.received("/device").isEmpty());
        TestSupport.waitFor("the videos page", () -> TestSupport.texts(activity.findViewById(R.id.recyclerView)).size() > 1);
        // The second layout sizes the rows added by the loaded page before the window is drawn.
        TestSupport.layOut(activity);

        System.out.println("Toolbar: " + title.getText());
        System.out.println("Drawer: " + entries);
        System.out.println("Section: " + TestSupport.texts(activity.findViewById(R.id.content_frame)));
        File png = new File("target/start.png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, so the assertion catches a missing
            // screenshot.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void drawerEntryShowsItsSection() {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.openSection(activity, "E-SHOP");
        assertEquals("E-SHOP", ((TextView) activity.findViewById(R.id.titleToolBar)).getText().toString());
        assertEquals("eshop", activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag());
        // The eshop fragment must have put its web view into the hierarchy.
        assertFalse(activity.findViewById(R.id.eshop_wv) == null);
    }
}
