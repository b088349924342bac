// Stand-in for the support library v7 ActionBarDrawerToggle (com.android.support:appcompat-v7),
// which no registry serves: the toolbar's navigation icon opens and closes the start drawer.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private Drawable homeAsUpIndicator;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /**
     * Puts the indicator on the toolbar's navigation button, describes what a tap on it does and
     * makes the tap open or close the drawer.
     */
    public void syncState() {
        // Before setHomeAsUpIndicator this sets a null icon, while the support library's toggle
        // shows its own drawer arrow.
        toolbar.setNavigationIcon(homeAsUpIndicator);
        updateContentDescription();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    public void setHomeAsUpIndicator(int resId) {
        homeAsUpIndicator = activity.getDrawable(resId);
        toolbar.setNavigationIcon(homeAsUpIndicator);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateContentDescription();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateContentDescription();
    }

    private void updateContentDescription() {
        toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(Gravity.START)
                ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }
}
