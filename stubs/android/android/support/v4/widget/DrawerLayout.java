// Stand-in for the support library DrawerLayout (com.android.support:support-v4 from r13 on; the
// r7 jar used here has none), which no registry serves: a FrameLayout whose child with a start (or
// end) layout_gravity is a drawer, shown over the content when open and laid out but invisible when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Drawers start closed: laid out, as a real drawer off the screen is, but not shown.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    /**
     * A gravity with no drawer does nothing in this stub, while the support library's DrawerLayout
     * throws IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(INVISIBLE);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    private int absoluteHorizontalGravity(int gravity) {
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return Gravity.NO_GRAVITY;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int gravity = absoluteHorizontalGravity(((LayoutParams) child.getLayoutParams()).gravity);
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int wanted = absoluteHorizontalGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (absoluteHorizontalGravity(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    /**
     * Told when a drawer opens or closes.
     */
    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
