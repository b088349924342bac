/*
 * Hosts the navigation drawer and swaps the content frame between the videos, radio, e-shop and
 * infos sections, and opens the programme guide as a separate activity. onCreate builds the
 * toolbar, drawer toggle and menu list, creates the shared ContentRepository, prepares ads, shows
 * the videos section, then hands its launch intent to onNewIntent. Every section change goes
 * through showSection, which records the fragment and tag; onBackPressed reads them to decide
 * between leaving and returning to videos. Push notification intents and requests for the radio
 * section are handled the same way whether they launch the activity or reach it later.
 */
package com.dalravan.jone;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;

import com.dalravan.app.Analytics;
import com.dalravan.app.ContentRepository;
import com.dalravan.app.SmvApiListener;
import com.dalravan.jone.ads.AdManager;
import com.dalravan.jone.fragment.EshopFragment;
import com.dalravan.jone.fragment.InfosFragment;
import com.dalravan.jone.fragment.RadioFragment;
import com.dalravan.jone.fragment.VideosFragment;
import com.dalravan.jone.fragment.VideosFragment2;
import com.dalravan.jone.home.MenuAdapter;
import com.dalravan.jone.home.MenuAdapter.MenuItem;
import com.dalravan.jone.home.MenuAdapter.MenuType;
import com.dalravan.app.util.DeviceInfo;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    // Bind activity to Volley queue.
    private App app;

    private TextView titleView;
    private MenuAdapter menuAdapter;

    public static ContentRepository smvApi;

    private SharedPreferences prefs;

    /**
     * Fragment now in the content frame; onCreate sets it through showSection before onBackPressed
     * can read it.
     */
    private Fragment currentFragment = null;
    /**
     * Tag under which the current fragment is added to the fragment manager.
     */
    private String currentTag = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the action "notification", set by the messaging service, opens the dialog.
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            if (action.equals("notification")) {
                showNotificationDialog(intent);
            }
        }
        // Shows the radio section as if it had been picked from the menu.
        if (intent.getBooleanExtra("showAudioFrag", false)) {
            this.showSection(new MenuItem("RADIOS", MenuType.RADIOS, R.drawable.menu_radio));
        }
    }

    /**
     * Display a section according to the view clicked in navigation drawer.
     * @param item
     */
    private void showSection(MenuItem item) {
        // A null item, as passed by onCreate and by back navigation, means the videos section.
        MenuType menuType = MenuType.VIDEOS;
        if (item != null) {
            menuType = item.type;
        }
        FragmentManager fragmentManager = getFragmentManager();
        switch(menuType) {
            case VIDEOS:
                // The isTablet resource bool picks the tablet videos layout.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    this.currentFragment = new VideosFragment2();
                }
                else {
                    this.currentFragment = new VideosFragment();
                }
                this.currentTag = "videos";
                titleView.setText("VIDEOS");
                break;
            case RADIOS:
                this.currentFragment = new RadioFragment();
                this.currentTag = "radio";
                titleView.setText("RADIO");
                break;
            case EPG:
                // The guide is its own activity; currentFragment and currentTag keep their
                // previous values, so the transaction below commits the section already shown
                // again.
                Intent intent = new Intent(this, EpgActivity.class);
                this.startActivityForResult(intent, 0);
                break;
            case ESHOP:
                currentFragment = new EshopFragment();
                currentTag = "eshop";
                titleView.setText("E-SHOP");
                break;
            case INFOS:
                currentFragment = new InfosFragment();
                currentTag = "infos";
                titleView.setText("INFOS");
                break;
        }

        // replace removes whichever fragment was in content_frame, so one section is attached at a
        // time.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, currentFragment, currentTag)
                .commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closes the drawer after every choice, including calls from intents when it is already
        // closed.
        drawer.closeDrawer(Gravity.START);
    }

    private void showNotificationDialog(Intent intent) {
        // Reads the message extra put in by the messaging service.
        String message = (String) intent.getExtras().get("message");
        new AlertDialog.Builder(MainActivity.this)
            .setTitle(getResources().getString(R.string.app_name))
            .setMessage(message)
            .setNeutralButton(android.R.string.ok, null).show();
        // Counted each time a notification is opened.
        Analytics.trackPushOpened();
        Analytics.trackPushLanguage();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes the drawer, then leaves only from the videos section; any other
        // section returns to videos.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else if(currentFragment.getTag() == "videos") {
            super.onBackPressed();
            // Marks ads as not ready, so the next onCreate initialises the ad manager again.
            AdManager.getInstance().setReady(false);
        }
        else {
            showSection(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)toolbar.findViewById(R.id.titleToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setHomeAsUpIndicator(R.drawable.btn_menu);

        app = (App)getApplication();
        // Same preference file name as the push token service uses, so both set up the repository
        // with the same stored data.
        prefs = this.getApplication().getApplicationContext().getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE);
        // Stored in a static field so that the push token service can reach it; the service sets
        // it up itself when it runs before this activity has been created.
        smvApi = ContentRepository.init(getApplicationContext(), app.getQueue(), prefs, R.array.SMV_API_CONFIG, new SmvApiListener() {

            @Override
            public void onReady(ContentRepository instance) {

            }

            @Override
            public void onError(Error error) {

            }
        });
        RecyclerView menuRecycler = (RecyclerView)findViewById(R.id.menuRecycler);

        menuAdapter = new MenuAdapter(new MenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(MenuAdapter.MenuViewHolder holder) {
                MainActivity.this.showSection(holder.menuItem);
            }
        });

        menuRecycler.setAdapter(menuAdapter);

        menuRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Initialises ads only while the ready flag is false; back from the videos section clears
        // it.
        if (!AdManager.getInstance().getReady()) {
            AdManager.getInstance().initialize(this);
        }
        if (DeviceInfo.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Must run before onNewIntent so a radio request in the launch intent replaces the default
        // videos section.
        showSection(null);
        // Handle the launching intent like a new one
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
