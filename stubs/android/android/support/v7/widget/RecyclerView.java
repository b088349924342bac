// Stand-in for the support library v7 RecyclerView (com.android.support:recyclerview-v7), which no
// registry serves: android-all's own com.android.internal.widget.RecyclerView under the support
// name. Adapter, ViewHolder, LayoutParams and NO_POSITION are inherited; the callbacks whose
// parameter is a RecyclerView are redeclared here so that code typed with the support name
// overrides them.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands the internal callbacks on to the overloads typed with the support RecyclerView.
     */
    public abstract static class ItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {

        /**
         * These are final here, unlike the support class, so subclasses can override only the
         * overloads that take the support RecyclerView.
         */
        @Override
        public final void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent) {
            onDraw(c, (RecyclerView) parent);
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }

        @Override
        public final void getItemOffsets(Rect outRect, int itemPosition, com.android.internal.widget.RecyclerView parent) {
            getItemOffsets(outRect, itemPosition, (RecyclerView) parent);
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public interface OnItemTouchListener extends com.android.internal.widget.RecyclerView.OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        @Override
        default boolean onInterceptTouchEvent(com.android.internal.widget.RecyclerView rv, MotionEvent e) {
            return onInterceptTouchEvent((RecyclerView) rv, e);
        }

        @Override
        default void onTouchEvent(com.android.internal.widget.RecyclerView rv, MotionEvent e) {
            onTouchEvent((RecyclerView) rv, e);
        }
    }
}
