/*
 * Drives MainScreen's navigation drawer, the phone-call permission flow, SettingScreen's saved
 * preferences and HowToScreen's toolbar under Robolectric, judging each outcome by the intent the
 * activity starts. The helper choose() fires a drawer menu item and returns whatever intent that
 * started. The tests compare that intent through the text Stub.route gives for it. Settings are
 * read from the same "IIYH" store the screen writes. So the second SettingScreen in
 * settingsAreKeptAndShownAgain can only pass if the first one saved its values.
 */
package com.welvoza.iiyh.asean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSettingsTest {
    /**
     * Both fields are set again before every test by start(), and the server is stopped after each
     * test by stop().
     */
    ContentServer server;
    MainScreen screen;

    @Before
    public void start() throws Exception {
        server = Stub.start();
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Drains any intent MainScreen started while setting up, so that later nextStarted calls
        // in choose() see only the intent a menu item caused.
        Stub.nextStarted(screen);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Performs the menu item with this id as a tap would, then returns the next intent the screen
     * started, or null when the item started nothing, as the call item does before permission is
     * granted.
     */
    Intent choose(int id) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return Stub.nextStarted(screen);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesDrawerFirst() {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so it counts as open at once; the back press must
        // then close the drawer instead of finishing the activity.
        drawer.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        assertEquals("SettingScreen", Stub.route(choose(R.id.nav_settings)));
        assertEquals("HowToScreen", Stub.route(choose(R.id.nav_how_to)));
        // Each web item must open DetailWeb with its own title and address.
        assertEquals("DetailWeb Sample Portal https://twitter.com/sampleportal", Stub.route(choose(R.id.nav_twitter)));
        assertEquals("DetailWeb Garuda Indonesia https://m.garuda-indonesia.com/touch/", Stub.route(choose(R.id.nav_ticket)));
        assertEquals("DetailWeb Hotel http://www.booking.com/index.html?aid=YOUR_AFFILIATE_ID", Stub.route(choose(R.id.nav_travel)));
        // The email item starts a wrapper intent, as Intent.createChooser builds, so the send
        // intent is the one in EXTRA_INTENT; only its action and first recipient are checked.
        Intent mail = choose(R.id.nav_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@sampleportal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void callAsksPermissionThenCallsOnlyWhenGranted() {
        // Without CALL_PHONE held, the call item starts nothing and asks for that permission
        // instead.
        assertNull(choose(R.id.nav_call));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        String[] call = {Manifest.permission.CALL_PHONE};
        // A denial delivered with request code 4 must still start nothing.
        screen.onRequestPermissionsResult(4, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(Stub.nextStarted(screen));

        // Robolectric answers permission checks from the application's granted set, so the grant
        // is made there before the granted result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        screen.onRequestPermissionsResult(4, call, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the screen must place the call directly with ACTION_CALL to its
        // configured number.
        assertEquals("android.intent.action.CALL tel:+620000000000", Stub.route(Stub.nextStarted(screen)));
    }

    @Test
    public void settingsAreKeptAndShownAgain() {
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        ToggleButton vibration = (ToggleButton) settings.findViewById(R.id.vibration_toggle_button);
        SeekBar radius = (SeekBar) settings.findViewById(R.id.radius_seekbar);
        // An empty store gives the defaults: vibration on and the radius text (5/50).
        assertTrue(vibration.isChecked());
        assertEquals("(5/50)", ((TextView) settings.findViewById(R.id.seek_text)).getText().toString());
        assertEquals("3.0 (30)", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());

        vibration.performClick();
        ((ToggleButton) settings.findViewById(R.id.sound_toggle_button)).performClick();
        radius.setProgress(12);
        // The test calls onStopTrackingTouch itself because setProgress makes no touch; radius 12
        // must be in the store after that call.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        // Mode 0 is MODE_PRIVATE; the test expects the screen to have saved into this "IIYH"
        // store.
        SharedPreferences prefs = settings.getSharedPreferences("IIYH", 0);
        assertEquals(12, prefs.getInt("radius", 0));

        // A new SettingScreen must show both switches off and (12/50), which proves that the
        // values are read back from the store and not carried over from the first activity.
        settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertFalse(((ToggleButton) settings.findViewById(R.id.vibration_toggle_button)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.sound_toggle_button)).isChecked());
        assertEquals("(12/50)", ((TextView) settings.findViewById(R.id.seek_text)).getText().toString());
        radius = (SeekBar) settings.findViewById(R.id.radius_seekbar);
        shadowOf(radius).getOnSeekBarChangeListener().onStartTrackingTouch(radius);
        // A touch that starts and stops with no change must leave radius 12 stored.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        assertEquals(12, prefs.getInt("radius", 0));
        settings.findViewById(R.id.about_button).performClick();
        assertEquals("DetailWeb Indonesia In Your Hand http://www.content-host.example", Stub.route(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void howToExplainsTheAppUnderItsToolbar() {
        HowToScreen howTo = Robolectric.buildActivity(HowToScreen.class).setup().get();
        assertEquals("How to use", howTo.getSupportActionBar().getTitle());
        // Clicking the toolbar's home item must finish the screen.
        shadowOf(howTo).clickMenuItem(android.R.id.home);
        assertTrue(howTo.isFinishing());
    }
}
