// Stand-in for the support library v7 LinearLayoutManager (com.android.support:recyclerview-v7),
// which no registry serves: android-all's own com.android.internal.widget.LinearLayoutManager under
// the support name (HORIZONTAL and VERTICAL inherited).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {

    /**
     * The support class also takes orientation and reverse-layout arguments.
     */
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
