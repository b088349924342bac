// Stand-in for the support library v7 GridLayoutManager (com.android.support:recyclerview-v7),
// which no registry serves: android-all's own com.android.internal.widget.GridLayoutManager under
// the support name (SpanSizeLookup, setSpanSizeLookup and HORIZONTAL inherited).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
