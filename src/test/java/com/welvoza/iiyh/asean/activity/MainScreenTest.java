/*
 * Exercises MainScreen's content feed against a content server: the first page, image loading,
 * error answers, paging as the list scrolls, pull-to-refresh, and opening items by type. open()
 * takes the server a test started, builds MainScreen and keeps its RecyclerView. stop() uses that
 * server afterwards, so every test calls open() first. The helpers wait on the list. loadMore
 * scrolls to the end until the adapter holds a given count, and row scrolls a position into view.
 * pageRequests pulls the page parameter out of each recorded request.
 */
package com.welvoza.iiyh.asean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ContentServer server;
    MainScreen screen;
    RecyclerView list;

    @After
    public void stop() {
        server.stop();
    }

    void open(ContentServer contentServer) throws Exception {
        server = contentServer;
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recyclerview);
    }

    /**
     * Scrolls far past the end, then waits until the adapter holds exactly expected items, for
     * example 10 once the second page has arrived after the first 5.
     */
    void loadMore(final int expected) throws Exception {
        list.scrollBy(0, 20000);
        Stub.waitFor(() -> list.getAdapter().getItemCount() == expected);
    }

    /**
     * Returns the bound row view at position, scrolling first because holders exist only for
     * laid-out rows; position is effectively final, so the lambda can capture it.
     */
    View row(int position) throws Exception {
        list.scrollToPosition(position);
        Stub.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedShowsNormalAndAdsRowsWithThumbnails() throws Exception {
        open(Stub.start());
        Stub.waitFor(() -> list.getChildCount() > 0);
        // The first page holds 5 items, and its request has no page parameter.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("/iiyh-3.0/services/content/list?ch=asean", server.requests.get(0));
        MainListRowHolder news = (MainListRowHolder) list.findViewHolderForAdapterPosition(0);
        // Position 1 is an ads row, so the adapter mixes two holder types.
        AdsListRowHolder ads = (AdsListRowHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Jakarta Fair opens this week", news.title.getText().toString());
        assertEquals("The yearly fair at Kemayoran runs for a month.", news.desc.getText().toString());
        assertEquals("Batik Festival sale", ads.title.getText().toString());
        // Images load asynchronously; each image request must carry the display width in pixels
        // after width=.
        Stub.waitFor(() -> news.thumbnail.getDrawable() != null && ads.adsImage.getDrawable() != null);
        assertTrue(server.requests.contains("/images/news.png?id=n1&width=" + screen.getResources().getDisplayMetrics().widthPixels));
        assertTrue(server.requests.contains("/images/ads.png?icon=a1&width=" + screen.getResources().getDisplayMetrics().widthPixels));
    }

    @Test
    public void errorAnswerShowsItsMessage() throws Exception {
        // With no channels, the test expects the server's "Channel not found" message as a toast
        // and no rows.
        JSONObject data = ContentServer.load().put("channels", new JSONArray());
        open(new ContentServer(data).start());
        Stub.waitFor(() -> "Channel not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void loadMoreFollowsPagesAndRefreshStartsOver() throws Exception {
        open(Stub.start());
        Stub.waitFor(() -> list.getChildCount() > 0);
        loadMore(10);
        loadMore(12);
        // The pages bring 5, then 5, then 2 items (5, 10, 12); a further scroll after the short
        // last page must not ask for p=4, so only p=2 and p=3 appear.
        list.scrollBy(0, 20000);
        Stub.waitFor(() -> true);
        assertEquals(Arrays.asList("&p=2", "&p=3"), pageRequests());

        // Refresh starts over with the 5 first-page items, and the next load-more asks for p=2
        // again instead of p=4.
        Stub.pullToRefresh(screen);
        Stub.waitFor(() -> list.getAdapter().getItemCount() == 5);
        row(0).performClick();
        assertEquals("HTMLDetailScreen NEWS n1 Jakarta Fair opens this week", Stub.route(shadowOf(screen).getNextStartedActivity()));
        loadMore(10);
        assertEquals(Arrays.asList("&p=2", "&p=3", "&p=2"), pageRequests());
    }

    @Test
    public void failedLoadsShowAnErrorAndLoadMoreCanBeTriedAgain() throws Exception {
        JSONObject data = ContentServer.load();
        Object items = data.get("items");
        open(new ContentServer(data).start());
        Stub.waitFor(() -> list.getChildCount() > 0);
        // With items set to 0, the test expects a failing answer whose toast contains 500, shown
        // once refreshing has ended.
        data.put("items", 0);
        Stub.pullToRefresh(screen);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        Stub.waitFor(() -> !refresh.isRefreshing() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));

        // Scrolling keeps asking for a page while loads fail; two or more page requests show that
        // a failed page is asked for again.
        Stub.scrollDownUntil(list, () -> pageRequests().size() >= 2);
        // With the items restored, the retry must succeed and bring the list to 10 items.
        data.put("items", items);
        Stub.scrollDownUntil(list, () -> list.getAdapter().getItemCount() == 10);
    }

    /**
     * Iterates over a copy so the loop is not affected if the server records more requests
     * meanwhile; each match is cut down to its &p=N part, for example "&p=2".
     */
    List<String> pageRequests() {
        List<String> pages = new ArrayList<String>();
        for (String request : new ArrayList<String>(server.requests)) {
            if (request.contains("&p=")) pages.add(request.replaceAll(".*(&p=\\d+).*", "$1"));
        }
        return pages;
    }

    @Test
    public void tapOpensItemByType() throws Exception {
        open(Stub.start());
        Stub.waitFor(() -> list.getChildCount() > 0);
        loadMore(10);
        // Nine rows across two pages cover each item type: news and HTML rows open
        // HTMLDetailScreen, a link row opens a VIEW intent, web content opens DetailWeb, places
        // open POIDetailScreen, a marker opens MarkerDetailScreen, and the second ad opens
        // HTMLDetailScreen as ADS.
        String[] expected = {
                "HTMLDetailScreen NEWS n1 Jakarta Fair opens this week",
                "android.intent.action.VIEW http://shop.example/batik",
                "DetailWeb Visa guide http://content-host.example/visa",
                "POIDetailScreen Details p1 National Monument",
                "HTMLDetailScreen NEWS n2 New MRT line to Kota",
                "MarkerDetailScreen m1 Ancol Dreamland",
                "HTMLDetailScreen HTML h2 Batik history",
                "POIDetailScreen Details p2 Istiqlal Mosque",
                "HTMLDetailScreen ADS a2 Hotel weekend deal"};
        for (int i = 0; i < expected.length; i++) {
            row(i).performClick();
            assertEquals(expected[i], Stub.route(shadowOf(screen).getNextStartedActivity()));
        }
        // Opening all of them must leave MainScreen running.
        assertFalse(screen.isFinishing());
    }
}
