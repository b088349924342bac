/*
 * Checks the VIDEOS section against pages the stub server serves. It covers the root page on phone
 * and on xlarge landscape, a labelList page, and a page the server lacks, which must show the
 * empty text. Helpers find a grid cell by its shown text, bind a two-item page through
 * HomeAdapter2 to test the header of a short page, and assert that the next started activity is
 * the ad player with the expected video URL. Pages arrive on the main looper after the server
 * answers, so each test waits with TestSupport.waitFor before reading views.
 */
package com.dalravan.jone;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalravan.app.model.MediaItem;
import com.dalravan.app.model.VodItem;
import com.dalravan.jone.fragment.VideosFragment;
import com.dalravan.jone.home.HomeAdapter2;
import com.dalravan.jone.home.VideoAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** VIDEOS on phone and tablet, with the root page podcast-gameone120 of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Each test builds MainActivity, which opens on VIDEOS and loads the root page, so the server
     * must already be running.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** The cell of the grid or list that shows the title. */
    private static View cell(RecyclerView list, String title) {
        // Only the children the RecyclerView currently holds are searched, so the cell must be
        // laid out on screen. The error lists every shown text to help spot a mismatch.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + TestSupport.texts(list));
    }

    /** The header of a page of two items, as HomeAdapter2 binds it in the grid. */
    private static View shortPageHeader(MainActivity activity, RecyclerView grid) {
        // There are two items with only a title set. The first also heads the page, so the adapter
        // yields a single header row.
        List<MediaItem> items = new ArrayList<>();
        for (String title : new String[] {"Court", "Bref"}) {
            VodItem item = new VodItem();
            item.setTitle(title);
            items.add(item);
        }
        grid.setAdapter(new HomeAdapter2(items.get(0), items, activity));
        // Laying out makes the RecyclerView create its row, so getChildAt(0) exists.
        TestSupport.layOut(activity);
        assertEquals(1, grid.getAdapter().getItemCount());
        View header = grid.getChildAt(0);
        assertEquals("Court", ((TextView) header.findViewById(R.id.titleHeader)).getText().toString());
        return header;
    }

    private static void assertPlays(MainActivity activity, String id) {
        // getNextStartedActivity removes the intent it returns, so each call checks one start.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerAdSmartActivity.class.getName(), player.getComponent().getClassName());
        // The URL is built from the item id; for example, 102 gives BASE +
        // "/content/videos/102.mp4".
        assertEquals(StubServer.BASE + "/content/videos/" + id + ".mp4", player.getStringExtra("vod_url"));
    }

    @Test
    public void phoneShowsRootPageAndPlaysVod() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor("root page", () -> TestSupport.texts(grid).contains("Game One Test"));
        // the featured item heads the grid, then the other items
        assertEquals("Le JT de Game One", ((TextView) grid.getChildAt(0).findViewById(R.id.titleHeader)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyTextView).getVisibility());

        cell(grid, "Game One Test").performClick();
        assertPlays(activity, "102");
        // This matches any received line that names the event vod and also carries id 102.
        waitFor("vod event", () -> StubServer.received("\"name\":\"vod\"").stream()
                .anyMatch(line -> line.contains("\"id\":\"102\"")));

        // On phone the header only has to bind; the tablet test checks its empty slot.
        shortPageHeader(activity, grid);
    }

    /** Shows a VideosFragment for the labelList page, as MainActivity shows a section. */
    private static VideosFragment showLabel(MainActivity activity, String label) {
        // labelList selects the page the fragment loads, and the tag "videos" is the one the other
        // tests read back from content_frame.
        VideosFragment fragment = new VideosFragment();
        Bundle arguments = new Bundle();
        arguments.putString("labelList", label);
        fragment.setArguments(arguments);
        // replace() drops the previous fragment, so one page shows at a time. The commit runs when
        // waitFor idles the looper.
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "videos").commit();
        return fragment;
    }

    @Test
    public void phoneEmptyPageShowsEmptyText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideosFragment retro = showLabel(activity, "podcast-gameone-retro");
        waitFor("the labelList page", () -> retro.getView() != null
                && TestSupport.texts(retro.getView()).contains("Retro : les consoles 8 bits"));

        // The server has no page for this label, so the empty text must turn visible.
        VideosFragment fragment = showLabel(activity, "no-such-page");
        waitFor("empty text", () -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsHeaderGridAndSubPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // On tablet the header row shows the featured item and the next two, so the first cell
        // holds three titles.
        waitFor("root page", () -> TestSupport.texts(grid).contains("Toutes les emissions Retro"));
        View header = grid.getChildAt(0);
        assertEquals(Arrays.asList("Le JT de Game One", "Game One Test", "Retro Game One"), Arrays.asList(
                ((TextView) header.findViewById(R.id.titleHeader)).getText().toString(),
                ((TextView) header.findViewById(R.id.tvItem1)).getText().toString(),
                ((TextView) header.findViewById(R.id.tvItem2)).getText().toString()));

        // Opening the sub-page swaps a VideoAdapter onto the same RecyclerView.
        cell(grid, "Toutes les emissions Retro").performClick();
        waitFor("sub-page", () -> TestSupport.texts(grid).contains("Retro : les consoles 8 bits"));
        assertTrue(grid.getAdapter() instanceof VideoAdapter);

        cell(grid, "Retro : l'age d'or de l'arcade").performClick();
        assertPlays(activity, "202");

        // With only two items, the header shows the second item in slot 1 and sets the third image
        // INVISIBLE, which keeps its space.
        View shortHeader = shortPageHeader(activity, grid);
        assertEquals("Bref", ((TextView) shortHeader.findViewById(R.id.tvItem1)).getText().toString());
        assertEquals(View.INVISIBLE, shortHeader.findViewById(R.id.iv2).getVisibility());
    }
}
