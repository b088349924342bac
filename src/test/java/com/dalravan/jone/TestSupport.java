package com.dalravan.jone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stub server, and waiting for answers delivered on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        try {
            // Wrapped so callers need not declare IOException. A server that cannot start fails
            // the test.
            StubServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the activity out on a 480x800 screen, as a device draws it. */
    public static View layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // RecyclerView makes its child views only in layout. Without this the drawer menu and the
        // grids have no children to find or click.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Runs work posted during layout before the caller looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return decor;
    }

    /** Taps the drawer entry with the given label, as a user does. */
    public static void openSection(MainActivity activity, String label) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // Lays the opened drawer out, so its menu rows exist.
        layOut(activity);
        ViewGroup menu = activity.findViewById(R.id.menuRecycler);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every menu row must hold R.id.text, or this throws instead of failing with the
            // label.
            TextView text = menu.getChildAt(i).findViewById(R.id.text);
            if (text.getText().toString().equals(label)) {
                menu.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no laid-out row shows the label.
        fail("no drawer entry " + label);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, because answers come from stub
        // server threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after every idle, so a condition met by the last posted work is still seen
            // once past the deadline.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the server threads time to post their answers to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Only visible TextViews with text count. Empty and hidden ones add nothing.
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
