/*
 * Drives MainActivity much as a user would, with each test starting from a freshly built activity.
 * start() starts the stub server and clears AdManager's ready flag, and only then builds the
 * activity, so it is created against a running server with ads not ready. The tests open drawer
 * sections through TestSupport.openSection, then check views, Robolectric shadows and the requests
 * the stub server received. Asynchronous results, such as a banner becoming hidden or push hits
 * reaching the server, are awaited with TestSupport.waitFor, which runs the main looper until a
 * condition holds or ten seconds pass.
 */
package com.dalravan.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalravan.app.SmvConfig;
import com.dalravan.jone.ads.AdManager;
import com.google.firebase.messaging.RemoteMessage;
import com.smartadserver.android.library.SASBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubserver.StubServer;

/** E-shop, Infos, ads, back navigation and push messages, from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity is built and brought to the resumed state in start(), so each test gets its
     * own.
     */
    private MainActivity activity;

    /**
     * The order matters: the server is up and the ad flag is cleared before setup() runs the
     * activity's creation.
     */
    @Before
    public void start() {
        TestSupport.startServer();
        AdManager.getInstance().setReady(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * ShadowWebView loads nothing, so the test pushes two history entries itself. Back then lands
     * on the first entry and forward returns to the second, and each invocation count of 1 shows
     * each button called the WebView exactly once.
     */
    @Test
    public void eshopWalksItsHistory() {
        TestSupport.openSection(activity, "E-SHOP");
        WebView web = activity.findViewById(R.id.eshop_wv);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://shop.example", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://shop.example/");
        shadow.pushEntryToHistory("https://shop.example/item");
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("https://shop.example/", web.getUrl());
        activity.findViewById(R.id.forwardButton).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals("https://shop.example/item", web.getUrl());
    }

    /**
     * On the default phone configuration, the layout's banner is the very object AdManager holds.
     * It ends GONE once the main looper has run its pending work.
     */
    @Test
    public void infosLoadsTheInfosPageWithTheBannerRequested() throws Exception {
        TestSupport.openSection(activity, "INFOS");
        WebView web = activity.findViewById(R.id.info_wv);
        assertEquals(SmvConfig.getInfosUrl(), shadowOf(web).getLastLoadedUrl());
        SASBannerView banner = activity.findViewById(R.id.banner);
        // bannerView is a private static of AdManager, so it is read reflectively. Identity with
        // the layout's banner shows the banner was handed over.
        assertSame(banner, ReflectionHelpers.getStaticField(AdManager.class, "bannerView"));
        TestSupport.waitFor("the banner hidden", () -> banner.getVisibility() == View.GONE);
    }

    /**
     * With xlarge-land qualifiers the banner is GONE at once and is not the one AdManager holds,
     * unlike the phone case above.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void infosOnTabletHidesTheBannerUnrequested() throws Exception {
        TestSupport.openSection(activity, "INFOS");
        SASBannerView banner = activity.findViewById(R.id.banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner == ReflectionHelpers.getStaticField(AdManager.class, "bannerView"));
    }

    /**
     * The fix is set as the GPS provider's last known location on the shadow. After initialize(),
     * the interstitial holds the same coordinates, and the zero delta requires exact equality.
     */
    @Test
    public void adsGetTheKnownLocation() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AdManager.getInstance().initialize(activity);
        assertTrue(AdManager.getInstance().getReady());
        Object interstitial = ReflectionHelpers.getStaticField(AdManager.class, "interstitialView");
        assertEquals(2.35, (double) ReflectionHelpers.getField(interstitial, "longitude"), 0);
        assertEquals(48.85, (double) ReflectionHelpers.getField(interstitial, "latitude"), 0);
        assertTrue("the one-time read keeps no location updates", shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Each back press does one step. The first closes the open drawer, the next from E-SHOP
     * returns to VIDEOS, and the last finishes the activity and leaves AdManager not ready.
     */
    @Test
    public void backClosesDrawerThenReturnsToVideosThenLeaves() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        TestSupport.openSection(activity, "E-SHOP");
        activity.onBackPressed();
        // Idling runs the work pending on the main looper, so the toolbar title reflects the
        // switch before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VIDEOS", ((TextView) activity.findViewById(R.id.titleToolBar)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(AdManager.getInstance().getReady());
    }

    /**
     * The service is called directly with a data-only message whose "message" entry is JSON. Its
     * uniq_id is the notification id, so ids 7 and 8 give two separate notifications.
     */
    @Test
    public void pushMessageNotifiesAndOpensTheDialog() {
        SmvFirebaseMessagingService service =
                Robolectric.buildService(SmvFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message",
                "{\"message\":\"Nouvel épisode ce soir\",\"uniq_id\":7}")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertNotNull(notification);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message",
                "{\"message\":\"Le direct commence\",\"uniq_id\":8}")));
        // Each notification's content intent keeps its own message extra, so the second push
        // leaves the first notification's text intact.
        assertEquals("Le direct commence", shadowOf(shadowOf(manager).getNotification(8).contentIntent)
                .getSavedIntent().getStringExtra("message"));

        // The first notification's saved intent opens a new MainActivity. That activity shows the
        // message in an alert dialog and sends push_opened and push_language hits to the stub
        // server.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertNotNull(shown);
        assertEquals("Nouvel épisode ce soir",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.waitFor("the push hits", () -> !StubServer.received("push_opened").isEmpty()
                && !StubServer.received("push_language").isEmpty());
    }
}
