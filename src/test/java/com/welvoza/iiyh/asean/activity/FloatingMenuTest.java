/*
 * Checks the circular floating menu on MainScreen. Clicking the round button opens a ring of
 * sub-buttons, and each sub-button must start its own screen; the camera sub-button first asks for
 * permission. find() collects the buttons by class from the whole decor view tree. A second test
 * checks that ARTransparentScreen hands straight over to the player activity.
 */
package com.welvoza.iiyh.asean.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    /**
     * Depth-first, pre-order walk: a matching view is added before its children, so found keeps
     * tree order, and subs.get(i) relies on that order staying the same between clicks.
     */
    static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void subButtonsOpenArArViewNearMeAndDirectory() throws Exception {
        ContentServer server = Stub.start();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View decor = screen.getWindow().getDecorView();
        List<FloatingActionButton> round = new ArrayList<FloatingActionButton>();
        find(decor, FloatingActionButton.class, round);
        List<SubActionButton> subs = new ArrayList<SubActionButton>();
        String[] expected = {"ARTransparentScreen", null, "NearMeScreen", "MainDirectoryScreen"};
        for (int i = 0; i < expected.length; i++) {
            // Reopens the menu and collects the sub-buttons again on every pass, so each index is
            // looked up in the menu's current state.
            round.get(0).performClick();
            subs.clear();
            find(decor, SubActionButton.class, subs);
            subs.get(i).performClick();
            Stub.waitFor(() -> true);
            // Index 1 starts nothing yet because it first asks for the camera permission, so null
            // is compared as it is instead of being routed.
            assertEquals(expected[i], expected[i] == null ? Stub.nextStarted(screen) : Stub.route(Stub.nextStarted(screen)));
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // A granted CAMERA result with request code 3 must now start ArView.
        screen.onRequestPermissionsResult(3, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("ArView", Stub.route(Stub.nextStarted(screen)));
        server.stop();
    }

    @Test
    public void arScreenStartsThePlayer() {
        ARTransparentScreen screen = Robolectric.buildActivity(ARTransparentScreen.class).setup().get();
        // The screen must start the player activity as soon as it is set up.
        assertEquals("QCARPlayerNativeActivity", Stub.route(shadowOf(screen).getNextStartedActivity()));
    }
}
