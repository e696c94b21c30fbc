/*
 * Covers how the app learns and uses the device position. MainScreen starts
 * BackgroundLocationService once fine location is granted, and the service writes each fix to the
 * "IIYH" store as lat and lng. NearMeScreen and MainDirectoryScreen then query the content server.
 * The tests share that store through prefs: they seed it to set a position and radius, or read it
 * to see what the service wrote. A server is started before each test and stopped after it, and
 * its recorded requests show the exact query a screen sent.
 */
package com.welvoza.iiyh.asean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.service.BackgroundLocationService;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    ContentServer server;
    /**
     * Robolectric gives each test a new application and JUnit a new test instance, so each test
     * sees its own empty store.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("IIYH", Context.MODE_PRIVATE);

    @Before
    public void start() throws Exception {
        server = Stub.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void mainScreenStartsLocationServiceOnceLocationIsGranted() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Before any grant, the screen must start no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(fine);
        // A granted result with request code 1 must start the service, which is then next in the
        // queue of started services.
        screen.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second MainScreen, with the permission already held, must start the service during
        // setup.
        Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceKeepsLastLocationUntilDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow lets the test enable GPS and push fixes to the listeners that the service
        // registered.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only onCreate runs here, so the service must register for updates there for the fix
        // below to be stored.
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create();
        locations.simulateLocation(at(-6.18, 106.83));
        // Idling the main looper delivers the simulated fix to the listener before the store is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-6.18f, prefs.getFloat("lat", 0), 1e-6);
        assertEquals(106.83f, prefs.getFloat("lng", 0), 1e-6);

        // After destroy, a new fix must not reach the store, so lat stays -6.18; the service has
        // to remove its listener when it is destroyed.
        service.destroy();
        locations.simulateLocation(at(1, 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-6.18f, prefs.getFloat("lat", 0), 1e-6);
    }

    @Test
    public void nearMeListsContentWithinRadiusNearestFirst() throws Exception {
        // commit() writes synchronously, so NearMeScreen sees position -6.18, 106.83 and radius 7
        // as soon as it is set up.
        prefs.edit().putFloat("lat", -6.18f).putFloat("lng", 106.83f).putInt("radius", 7).commit();
        NearMeScreen screen = Robolectric.buildActivity(NearMeScreen.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() > 0);
        // The query carries the channel, the stored position and the radius as r.
        assertEquals("/iiyh-3.0/services/content/list?ch=asean&lat=-6.18&lng=106.83&r=7", server.requests.get(0));
        String[] expected = {"National Monument", "Istiqlal Mosque", "Old Town Jakarta", "Ancol Dreamland"};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // A RecyclerView binds holders only for laid-out positions, and
            // findViewHolderForAdapterPosition gives null otherwise, so each row is scrolled into
            // view first.
            list.scrollToPosition(i);
            final int position = i;
            Stub.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            DirectoryRowHolder row = (DirectoryRowHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(expected[i], row.title.getText().toString());
        }
        DirectoryRowHolder nearest = (DirectoryRowHolder) list.findViewHolderForAdapterPosition(0);
        // The nearest item's description starts with its distance, 0.6 km from the stored
        // position.
        assertTrue(nearest.desc.getText().toString().startsWith("0.6 km"));
    }

    @Test
    public void nearMeWithoutLocationSaysSoAndAsksNothing() throws Exception {
        // No position is stored, so the screen must show no_location as a toast and send no
        // request at all.
        Robolectric.buildActivity(NearMeScreen.class).setup();
        Stub.waitFor(() -> true);
        assertEquals(app.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void directoryListsPlacesAndOpensThem() throws Exception {
        MainDirectoryScreen screen = Robolectric.buildActivity(MainDirectoryScreen.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() > 0);
        // The directory asks only for places, by type=POI, and sends no position.
        assertEquals("/iiyh-3.0/services/content/list?ch=asean&type=POI", server.requests.get(0));
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping the first row opens POIDetailScreen for place p1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("POIDetailScreen Details p1 National Monument", Stub.route(shadowOf(screen).getNextStartedActivity()));
    }
}
