// Stand-in for the support library v7 AppCompatActivity (com.android.support:appcompat-v7), which
// no registry serves: a support-v4 FragmentActivity whose action bar is the framework's own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Wraps the framework action bar; null when the activity has none.
     */
    public ActionBar getSupportActionBar() {
        // Reads only the framework bar, unlike AppCompat, which supplies its own.
        android.app.ActionBar frameworkBar = getActionBar();
        if (frameworkBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.frameworkBar != frameworkBar) {
            supportActionBar = new ActionBar(frameworkBar);
        }
        return supportActionBar;
    }

    /**
     * Hands the toolbar to the framework, which makes it the activity's action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
