package com.dalravan.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
        TestSupport.startServer();
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull("App made the request queue", app.getQueue());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = TestSupport.layOut(activity);
        TextView title = activity.findViewById(R.id.titleToolBar);
        assertEquals("VIDEOS", title.getText().toString());
        assertEquals("videos", activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag());

        List<String> entries = texts(activity.findViewById(R.id.menuRecycler));
        assertEquals(List.of("VIDEOS", "GRILLE TV", "RADIO", "E-SHOP", "INFOS"), entries);

        TestSupport.waitFor("the device report", () -> !StubServer.received("/device").isEmpty());
        TestSupport.waitFor("the videos page", () -> texts(activity.findViewById(R.id.recyclerView)).size() > 1);
        TestSupport.layOut(activity);

        System.out.println("Toolbar: " + title.getText());
        System.out.println("Drawer: " + entries);
        System.out.println("Section: " + texts(activity.findViewById(R.id.content_frame)));
        File png = new File("target/start.png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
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
        assertFalse(activity.findViewById(R.id.eshop_wv) == null);
    }

    /** The shown texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
