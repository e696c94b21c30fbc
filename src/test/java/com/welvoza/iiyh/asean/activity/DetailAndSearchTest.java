/*
 * Exercises the detail, web page and search screens against a fresh ContentServer, started before
 * and stopped after every test. The screens are driven through Robolectric. Each test checks the
 * exact requests the server records, what the screen shows and which screen a tap starts. restart
 * swaps in a server whose data the test can edit, so that a later request can be made to fail.
 */
package com.welvoza.iiyh.asean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailAndSearchTest {
    ContentServer server;

    @Before
    public void start() throws Exception {
        server = Stub.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a fully set up POIDetailScreen for the given id, with the title and "top" extras that
     * a list tap passes.
     */
    HTMLDetailScreen detail(String id) {
        Intent intent = new Intent().putExtra("title", "National Monument").putExtra("id", id).putExtra("top", "Details");
        return Robolectric.buildActivity(POIDetailScreen.class, intent).setup().get();
    }

    @Test
    public void detailShowsHtmlTitleAndImageAndRefreshes() throws Exception {
        HTMLDetailScreen screen = detail("p1");
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.content_detail));
        ImageView backdrop = (ImageView) screen.findViewById(R.id.backdrop);
        Stub.waitFor(() -> web.getLastLoadDataWithBaseURL() != null && backdrop.getDrawable() != null);
        // The first request is the detail call for the id; the second is the image, with the id
        // and a width parameter.
        assertEquals("/v3/services/content/detail?id=p1", server.requests.get(0));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>National Monument</h1>"));
        assertEquals("National Monument", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertTrue(server.requests.get(1).startsWith("/images/place.png?id=p1&width="));

        Stub.pullToRefresh(screen);
        // A refresh repeats both calls, so the count reaches four, with the third being the detail
        // call again.
        Stub.waitFor(() -> server.requests.size() == 4);
        assertEquals("/v3/services/content/detail?id=p1", server.requests.get(2));
        // The up arrow finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** A new content service stand-in with data that the test can break: while "items" is no list, it answers 500. */
    JSONObject restart() throws Exception {
        server.stop();
        JSONObject data = ContentServer.load();
        server = new ContentServer(data).start();
        return data;
    }

    @Test
    public void unknownOrFailedDetailShowsItsMessage() throws Exception {
        // An unknown id yields the service's message as a toast.
        detail("nope");
        Stub.waitFor(() -> "Content not found".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject data = restart();
        HTMLDetailScreen screen = detail("p1");
        Stub.waitFor(() -> shadowOf((WebView) screen.findViewById(R.id.content_detail)).getLastLoadDataWithBaseURL() != null);
        // Breaking "items" makes the server answer 500 to the refresh. The spinner must then stop,
        // and the toast must carry the status.
        data.put("items", 0);
        Stub.pullToRefresh(screen);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        Stub.waitFor(() -> !refresh.isRefreshing() && ShadowToast.getTextOfLatestToast().contains("500"));
    }

    @Test
    public void webPageShowsUrlUnderTitle() {
        Intent intent = new Intent().putExtra("URL", "http://content-host.example/visa").putExtra("title", "Visa guide");
        DetailWeb screen = Robolectric.buildActivity(DetailWeb.class, intent).setup().get();
        // The title extra becomes the action bar title, and the URL extra is loaded exactly as
        // given.
        assertEquals("Visa guide", screen.getSupportActionBar().getTitle());
        assertEquals("http://content-host.example/visa", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    SearchResultsScreen search(String keyword) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keyword);
        return Robolectric.buildActivity(SearchResultsScreen.class, intent).setup().get();
    }

    @Test
    public void actionBarSearchIsWiredToSearchResults() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The search item may be added to the toolbar menu after setup, so the test waits for it.
        Stub.waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).getActionView() instanceof SearchView);
        // Robolectric's SearchManager gives no SearchableInfo, so the manifest's wiring is read instead
        PackageManager pm = main.getPackageManager();
        // The main screen's default_searchable meta-data must name SearchResultsScreen, and an
        // ACTION_SEARCH intent limited to this package must resolve to it.
        Bundle meta = pm.getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA).metaData;
        assertEquals(SearchResultsScreen.class.getName(), meta.getString("android.app.default_searchable"));
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName());
        assertEquals(SearchResultsScreen.class.getName(), pm.resolveActivity(search, 0).activityInfo.name);
    }

    @Test
    public void searchListsMatchesAndRefreshesAndOpens() throws Exception {
        SearchResultsScreen screen = search("Largest Mosque");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() == 1);
        // The keyword is form-encoded into the k parameter of the channel's list request.
        assertEquals("/iiyh-3.0/services/content/list?ch=asean&k=Largest+Mosque", server.requests.get(0));
        DirectoryRowHolder row = (DirectoryRowHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Istiqlal Mosque", row.title.getText().toString());
        row.itemView.performClick();
        // Tapping the single match starts POIDetailScreen with its top, id and title extras,
        // written in Stub.route's format.
        assertEquals("POIDetailScreen Details p2 Istiqlal Mosque", Stub.route(shadowOf(screen).getNextStartedActivity()));

        Stub.pullToRefresh(screen);
        // A lastIndexOf above 0 shows the same list request was sent again after the first.
        Stub.waitFor(() -> server.requests.contains("/iiyh-3.0/services/content/list?ch=asean&k=Largest+Mosque")
                && server.requests.lastIndexOf("/iiyh-3.0/services/content/list?ch=asean&k=Largest+Mosque") > 0);
    }

    @Test
    public void newSearchReplacesTheListAndPagesAgain() throws Exception {
        ActivityController<SearchResultsScreen> controller = Robolectric.buildActivity(SearchResultsScreen.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "in")).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() > 0);
        // Scrolling loads further pages of the "in" results until the adapter holds 6 items.
        Stub.scrollDownUntil(list, () -> list.getAdapter().getItemCount() == 6);
        // A new search intent on the live screen must replace the list rather than add to it; the
        // first page for "the" has 5 items.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "the"));
        Stub.waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.scrollToPosition(0);
        Stub.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A news entry opens HTMLDetailScreen with top "NEWS".
        assertEquals("HTMLDetailScreen NEWS n1 Jakarta Fair opens this week", Stub.route(shadowOf(controller.get()).getNextStartedActivity()));
        // Paging starts again for the new keyword and reaches 8 items.
        Stub.scrollDownUntil(list, () -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void failedSearchShowsAnErrorAndLoadMoreCanBeTriedAgain() throws Exception {
        JSONObject data = restart();
        // The original items are kept so they can be put back later.
        Object items = data.get("items");
        SearchResultsScreen screen = search("the");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() > 0);
        data.put("items", 0);
        Stub.pullToRefresh(screen);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        Stub.waitFor(() -> !refresh.isRefreshing() && ShadowToast.getTextOfLatestToast().contains("500"));

        // While the server is broken, load-more fires again on each scroll, so at least two paged
        // requests (with "&p=") appear. The request list is copied first so that the stream counts
        // a snapshot.
        Stub.scrollDownUntil(list, () -> new ArrayList<String>(server.requests).stream().filter(r -> r.contains("&p=")).count() >= 2);
        data.put("items", items);
        // Once the data is back, the same scrolling fills the list to 8 items, so a failed
        // load-more does not block later tries.
        Stub.scrollDownUntil(list, () -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void searchWithoutMatchSaysSoAndEmptyKeywordAsksNothing() throws Exception {
        search("zzz");
        // A keyword with no matches shows the no-data toast.
        Stub.waitFor(() -> "Data tidak ditemukan!".equals(ShadowToast.getTextOfLatestToast()));
        server.requests.clear();
        // A blank keyword must send nothing. The sleep and one looper pass give any load time to
        // reach the server before the request list is checked.
        search("  ");
        Thread.sleep(300);
        Stub.waitFor(() -> true);
        assertTrue(server.requests.isEmpty());
    }
}
