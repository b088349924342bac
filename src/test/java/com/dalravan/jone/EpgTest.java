/*
 * These tests cover the programme guide reached from the drawer, using the guide that the stub
 * server returns. The first follows the intent for the guide screen, waits for the tabs and the
 * list, and collects the rows whose time is drawn in the red colour. The second points the guide
 * URL at a path with no guide and checks the network toast and the empty message. A helper runs
 * EpgChannel.selectCurrentProgram on programmes with chosen start times.
 */
package com.dalravan.jone;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravan.app.ContentRepository;
import com.dalravan.app.SmvConfig;
import com.dalravan.jone.epg.EpgChannel;
import com.dalravan.jone.epg.EpgProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** GRILLE TV: the programme guide of the stub server, and the rule marking the current programme. */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @Test
    public void guideShowsChannelsWithCurrentProgramme() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.openSection(main, "GRILLE TV");
        // Opening this section starts a separate activity. Its intent is read so that EpgActivity
        // can be built from it.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(EpgActivity.class.getName(), guide.getComponent().getClassName());
        EpgActivity epg = Robolectric.buildActivity(EpgActivity.class, guide).setup().get();
        waitFor("tabs", () -> epg.getActionBar().getTabCount() == 2);
        assertEquals("J-ONE", epg.getActionBar().getTabAt(0).getText());
        assertEquals("GAME ONE", epg.getActionBar().getTabAt(1).getText());

        // The guide's times are hours around now: a programme starts at the hour and one at half past.
        String current = System.currentTimeMillis() / 1000 % 3600 < 1800 ? "Hunter x Hunter" : "Dragon Ball Super";
        // The list view and its adapter only appear after the guide has loaded, so the test waits
        // for both.
        waitFor("programmes", () -> epg.findViewById(R.id.listView) != null
                && ((ListView) epg.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = epg.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> marked = new ArrayList<>();
        // In this guide, red on the time text is what marks the current programme.
        int red = epg.getResources().getColor(R.color.colorRedJONE);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so its colour reflects that programme
            // alone.
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.diffusion_time)).getCurrentTextColor() == red) {
                marked.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        assertEquals(7, adapter.getCount());
        // For example, at 20 minutes past the hour, the seconds into the hour are 1200, which is
        // under 1800. So only the programme that starts on the hour may be marked.
        assertEquals(Collections.singletonList(current), marked);
    }

    @Test
    public void failedGuideShowsEmptyMessage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // configValues exists once MainActivity is set up. Here the guide URL is replaced with a
        // path that has no guide, so the guide request fails.
        ContentRepository.configValues[ContentRepository.ConfigKey.SMV_EpgUrl.ordinal()] =
                SmvConfig.resolveUrl("no-guide");
        EpgActivity epg = Robolectric.buildActivity(EpgActivity.class).setup().get();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(epg.getString(R.string.smv_error_network)));
        // The first child of the content view is itself the TextView that shows the empty message.
        View content = ((ViewGroup) epg.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(epg.getString(R.string.empty_message), ((TextView) content).getText().toString());
    }

    /**
     * Builds a channel whose programmes have the given start times, runs the selection, and
     * returns each programme's flag in order.
     */
    private static List<Boolean> selected(long... starts) {
        EpgChannel channel = new EpgChannel();
        for (long start : starts) {
            EpgProgram program = new EpgProgram();
            program.setStartTime(start);
            channel.getPrograms().add(program);
        }
        channel.selectCurrentProgram();
        List<Boolean> result = new ArrayList<>();
        for (EpgProgram program : channel.getPrograms()) {
            result.add(program.isSelected());
        }
        return result;
    }

    /** The current programme is the last one started, if a later one follows it. */
    @Test
    public void selectCurrentProgram() {
        long now = System.currentTimeMillis();
        // The start one minute ago is the last one that has begun, and the start in an hour
        // follows it, so only the middle programme is selected.
        assertEquals(Arrays.asList(false, true, false), selected(now - 7_200_000, now - 60_000, now + 3_600_000));
        // No programme has started yet, so none is selected.
        assertEquals(Arrays.asList(false, false), selected(now + 60_000, now + 3_600_000));
        // The last programme to start has none after it, so it is not selected, and neither is the
        // earlier one.
        assertEquals(Arrays.asList(false, false), selected(now - 7_200_000, now - 60_000));
        // An empty channel selects nothing and gives an empty list.
        assertEquals(Collections.emptyList(), selected());
    }
}
