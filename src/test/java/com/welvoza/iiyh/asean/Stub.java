/*
 * Shared helpers for the Robolectric tests. start builds the ContentServer from its loaded data.
 * waitFor drives the main looper until a condition holds. The other helpers perform a
 * pull-to-refresh or repeated scrolls and describe the intents a screen started.
 */
package com.welvoza.iiyh.asean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.welvoza.aiyh.R;

import com.welvoza.iiyh.asean.stub.ContentServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test helpers: the content service stand-in, and waiting for the app's background loads. */
public final class Stub {
    private Stub() {
    }

    public static ContentServer start() throws Exception {
        return new ContentServer(ContentServer.load()).start();
    }

    /** Runs the main looper until the condition holds (background loads post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ends in a test failure after ten seconds; the 20 ms sleep lets the loading threads make
        // progress between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Pulls to refresh: shows the spinner, as a pull does, and calls the listener that the screen set on its SwipeRefreshLayout. */
    public static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshing(true);
        // The support library keeps the listener in a private field named mListener, so it is read
        // by reflection; renaming that field breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls the list a little up and then to its end, so each turn is a new scroll down, until the condition holds. */
    public static void scrollDownUntil(final RecyclerView list, final Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 20000);
            return condition.call();
        });
    }

    /** Where an intent leads: the screen and its extras, or the action and its data. */
    public static String route(Intent intent) {
        // Intents without a component give the action and the data string, separated by a space.
        if (intent.getComponent() == null) return intent.getAction() + " " + intent.getDataString();
        // Keeps only the simple class name, followed by the extras in the fixed order top, id,
        // title, URL, e.g. "POIDetailScreen Details p2 Istiqlal Mosque".
        String route = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        for (String key : new String[]{"top", "id", "title", "URL"}) {
            if (intent.hasExtra(key)) route += " " + intent.getStringExtra(key);
        }
        return route;
    }

    /** The next activity that the screen started, past its permission requests. */
    public static Intent nextStarted(Activity screen) {
        Intent intent;
        do {
            // Skips permission request intents, since a screen may start those before anything
            // else; returns null once no started activity is left.
            intent = shadowOf(screen).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }
}
