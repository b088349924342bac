/*
 * Shows the TV programme guide as one action-bar tab and one pager page per channel, each page an
 * EpgFragment for that channel's programmes. onCreate queues a JSON request on the application's
 * Volley queue and sets up the action bar and pager, but leaves the pager without an adapter. The
 * response listener turns the data into EpgChannel objects in groups and only then calls
 * populateTabs, which adds the tabs and attaches the adapter. The adapter reads both channels and
 * groups, whose indexes match because one group is added per channel in order.
 */
package com.dalravan.jone;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalravan.app.Analytics;
import com.dalravan.app.SmvConfig;
import com.dalravan.app.util.DeviceInfo;
import com.dalravan.jone.epg.EpgChannel;
import com.dalravan.jone.epg.EpgProgram;
import com.dalravan.jone.fragment.EpgFragment;
import com.dalravan.jone.util.ErrorCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgActivity extends AppCompatActivity implements android.support.v7.app.ActionBar.TabListener {

    /**
     * Full class name, used as the tag when the raw response is logged.
     */
    private String logTag = getClass().getName();
    private ViewPager pager;
    private ProgramPagerAdapter pagerAdapter;
    /**
     * Parsed channels, filled by the response listener; index i is the tab, the page and the
     * fragment for the i-th channel.
     */
    private ArrayList<EpgChannel> groups;
    /**
     * Raw channel array from the response; it stays null until a response arrives, and the
     * adapter's page count is based on it.
     */
    private JSONArray channels;
    private TextView titleView;

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the tab's page; the page listener set in onCreate does the reverse,
        // so tabs and pages stay in step.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Needs groups filled and pager and pagerAdapter created; it runs from the response listener,
     * which Volley calls on the main thread after onCreate has returned, so those fields are set
     * by then. Setting the adapter last makes the pager build its pages only once the data is in
     * place.
     */
    public void populateTabs () {
        for(int i = 0; i < groups.size(); i++) {
            String channelLabel = groups.get(i).getChannelName();
            getSupportActionBar().addTab(getSupportActionBar().newTab()
                    .setText(channelLabel)
                    .setTabListener(this));

        }
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets may turn between the two landscape orientations; phones stay in portrait.
        if (DeviceInfo.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_epg);


        groups = new ArrayList<>();


        JsonObjectRequest apiRequest = new JsonObjectRequest(SmvConfig.getEpgUrl(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(logTag, response.toString());
                try {
                    // Expects an object whose data field holds a j-one array of channels, each
                    // with a label and an items array; a missing key or wrong type throws
                    // JSONException, handled below.
                    channels = response.getJSONObject("data").getJSONArray("j-one");


                    for(int i = 0; i<channels.length();i++) {
                        JSONObject channel = (JSONObject) channels.get(i);
                        EpgChannel channelItem = new EpgChannel();
                        channelItem.setChannelName(channel.getString("label"));
                        for(int j = 0; j<channel.getJSONArray("items").length();j++) {
                            JSONObject item = (JSONObject) channel.getJSONArray("items").get(j);
                            EpgProgram programItem = new EpgProgram();
                            programItem.setTitle(item.getString("title"));
                            programItem.setSynopsis(item.getString("description"));
                            programItem.setStreamUrl(item.getString("picture"));
                            programItem.setSelected(false);
                            // diffusion_time arrives in seconds and is stored in milliseconds,
                            // e.g. 1500000000 becomes 1500000000000; getLong keeps the product in
                            // long range.
                            programItem.setStartTime(item.getLong("diffusion_time") * 1000);
                            channelItem.getPrograms().add(programItem);
                        }
                        // Called only after every programme of the channel has been added.
                        channelItem.selectCurrentProgram();
                        groups.add(channelItem);
                    }
                   // Reached only when the whole array parsed; if parsing stops partway, channels
                   // is already set but groups is partial, and no tabs or adapter are added.
                   populateTabs();
                } catch (JSONException e) {
                    // A parse failure shows the network error text with the timeout code appended
                    // in brackets.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.smv_error_network) + " (" + ErrorCodes.CODE_TIMEOUT + ")", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request shows the network error with the no-data code, then replaces
                // the whole layout, pager included, with a centred bold empty-state text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.smv_error_network) + " (" + ErrorCodes.CODE_NO_DATA + ")", Toast.LENGTH_LONG).show();

                TextView noDataText = new TextView(EpgActivity.this.getApplicationContext());
                noDataText.setText(getString(R.string.empty_message));
                noDataText.setGravity(Gravity.CENTER);
                noDataText.setTextSize(22);
                noDataText.setTypeface(null, Typeface.BOLD);
                noDataText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setContentView(noDataText);
            }
        });
        ((App) getApplication()).getQueue().add(apiRequest);

        // Tabs mode shows the channel tabs under the action bar, whose custom view carries the
        // title text.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.app_bar_main);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_ab_up_compat);
        // SRC_ATOP tints the up arrow so it keeps its shape but takes the app colour.
        upArrow.setColorFilter(getResources().getColor(R.color.colorBlueNickelodeonJunior), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        titleView = (TextView)findViewById(R.id.titleToolBar);
        titleView.setText("GRILLE TV");

        // Set up pager
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ProgramPagerAdapter(getSupportFragmentManager());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.WHITE);
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, including returns from another activity.
        Analytics.trackScreen("epg");
    }

    /**
     * Created in onCreate but attached to the pager only in populateTabs, after channels and
     * groups are filled.
     */
    public class ProgramPagerAdapter extends FragmentPagerAdapter {
        public ProgramPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The else branch runs only for an empty channel array, giving the single page from
            // getCount an EpgFragment without a channel.
            if (channels.length() != 0) {
                return new EpgFragment(groups.get(i));
            }
            else {
                return new EpgFragment();
            }
        }

        @Override
        public int getCount() {
            // One page is reported even with no channels, so the pager is never empty; e.g. three
            // channels give three pages, zero give one.
            if (channels != null && channels.length() != 0) {
                return channels.length();
            }
            else {
                return 1;
            }
        }
    }

}
