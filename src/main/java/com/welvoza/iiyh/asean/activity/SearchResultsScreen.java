/*
 * Runs a keyword search against a content-list web service and shows the results in a
 * swipe-refreshable RecyclerView that loads further pages as the user scrolls. A search intent
 * sets keyword, and getContent starts GetContentList for the first page. It also installs a scroll
 * listener that starts GetContentListMore for the next page once the last row is visible. Both
 * tasks parse the JSON into pageContent, point contents at its item list, update loadmoreenable,
 * and hand off to returnRes or dismissProgressError on the UI thread. Tapping a row chooses a
 * detail screen or an external viewer from the item's type.
 */
package com.welvoza.iiyh.asean.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.core.ImageManager;
import com.welvoza.iiyh.asean.core.JsonHandler;
import com.welvoza.iiyh.asean.core.UrlUtils;
import com.welvoza.iiyh.asean.items.ContentItem;
import com.welvoza.iiyh.asean.items.IIYHContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsScreen extends AppCompatActivity {

    /**
     * Holds the paging numbers and every item loaded so far. GetContentList replaces it with a
     * fresh instance, while GetContentListMore appends to the existing one.
     */
    IIYHContent pageContent = null;

    /**
     * Written when a load fails and read by dismissProgressError for its toast.
     */
    String errorMessage = "";
    /**
     * The list that both the adapter and clickAction index into. After each load it is reassigned
     * to pageContent's list, so tap positions line up with the rows once returnRes has handed the
     * same list to the adapter.
     */
    ArrayList<ContentItem> contents = new ArrayList<ContentItem>();
    String keyword = "";
    /**
     * True while the last response's page is below totalPage. For example, page 2 of 3 gives true
     * and page 3 of 3 gives false, which stops further page requests.
     */
    private boolean loadmoreenable=true;
    /**
     * Set before a next-page request starts and cleared when it finishes, so the scroll listener
     * never has two of them running at once.
     */
    private boolean ngeloadmore=false;

    SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecyclerView;
    private RecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Screen width in pixels, cached by getDisplayWidth. It stays 0 until first measured.
     */
    private int displayWidth=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.directory_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a keyword there is nothing to reload, so the spinner is stopped at once
                // instead of waiting for a task that never runs.
                if(hasQuery()){
                    getRefreshContent();
                }else{
                    mSwipeRefreshLayout.setRefreshing(false);
                }


            }
        });

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                clickAction(position);

            }
        });

        // Only the launching intent is handled here. Later searches delivered to this instance
        // arrive through onNewIntent.
        handleIntent(getIntent());

    }

    /**
     * Compares the item type case-insensitively. For ads and html, the targetUrl opens externally
     * when it is non-blank and not the literal text "null"; otherwise HTMLDetailScreen opens.
     * MARKER_INFO, news and POI each open their own screen, and any other type does nothing.
     */
    private void clickAction(int position){
        ContentItem contn = contents.get(position);

                if (contn.getType().equalsIgnoreCase("ads")) {

                    if(contn.getTargetUrl()!=null && contn.getTargetUrl().trim().length()>0 && !contn.getTargetUrl().equalsIgnoreCase("null")){
                        // Any failure to start the viewer, such as no app handling the URI, is
                        // swallowed, so the tap simply has no effect.
                        try{ openAction(contn.getTargetUrl());}catch (Exception e){};

                    }else{
                        Intent SubIntent = new Intent(SearchResultsScreen.this, HTMLDetailScreen.class);
                        Bundle b = new Bundle();

                        b.putString("title",contn.getTitle());
                        b.putString("id", contn.getId());
                        // The top extra tells the shared HTMLDetailScreen which kind of item it
                        // was opened from: ADS, HTML or NEWS.
                        b.putString("top","ADS");
                        SubIntent.putExtras(b);
                        startActivity(SubIntent);
                    }


                }else if(contn.getType().equalsIgnoreCase("html"))  {

                    if(contn.getTargetUrl()!=null && contn.getTargetUrl().trim().length()>0 && !contn.getTargetUrl().equalsIgnoreCase("null")){
                        try{ openAction(contn.getTargetUrl());}catch (Exception e){};

                    }else{
                        Intent SubIntent = new Intent(SearchResultsScreen.this, HTMLDetailScreen.class);
                        Bundle b = new Bundle();

                        b.putString("title",contn.getTitle());
                        b.putString("id", contn.getId());
                        b.putString("top","HTML");
                        SubIntent.putExtras(b);
                        startActivity(SubIntent);
                    }


                }else if (contn.getType().equalsIgnoreCase("MARKER_INFO")) {


                    Intent SubIntent = new Intent(SearchResultsScreen.this, MarkerDetailScreen.class);
                    Bundle b = new Bundle();
                    b.putString("title",contn.getTitle());
                    b.putString("id", contn.getId());
                    SubIntent.putExtras(b);
                    startActivity(SubIntent);

                }else if(contn.getType().equalsIgnoreCase("news")){

                    Intent SubIntent = new Intent(SearchResultsScreen.this, HTMLDetailScreen.class);
                    Bundle b = new Bundle();

                    b.putString("title",contn.getTitle());
                    b.putString("id", contn.getId());
                    b.putString("top","NEWS");
                    SubIntent.putExtras(b);
                    startActivity(SubIntent);


                }else if (contn.getType().equalsIgnoreCase("POI")) {
                    Intent SubIntent = new Intent(SearchResultsScreen.this, POIDetailScreen.class);
                    Bundle b = new Bundle();
                    b.putString("title", contn.getTitle());
                    b.putString("id", contn.getId());
                    b.putString("top", "Details");
                    SubIntent.putExtras(b);
                    startActivity(SubIntent);


                }



    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {

        // Intents that are not searches leave keyword and the shown results unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            keyword = intent.getStringExtra(SearchManager.QUERY);

            if(hasQuery()){getContent();}
        }



    }

    /**
     * A keyword made only of whitespace counts as no query, so no request is sent for it.
     */
    protected boolean hasQuery() {
        return keyword.trim().length()>0;
    }

    /**
     * Builds the k parameter appended to every list URL. The keyword passes through
     * UrlUtils.encodeURL first. Being protected, it can be overridden together with describe.
     */
    protected String listQuery() {
        return "&k="+UrlUtils.encodeURL(keyword);
    }

    /**
     * Text for the second line of a normal row. Ads rows always use the short description
     * directly.
     */
    protected String describe(ContentItem item) {
        return item.getShortDesc();
    }

    protected void getContent() {


        // Posted to the view's queue rather than called directly, so it runs after layout. The
        // spinner appears only while the list is empty, so results already on screen do not get
        // covered by it.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                if(contents.size()==0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        // The first search creates empty holders. Later searches keep the old ones until
        // GetContentList replaces them.
        if(pageContent==null){
            pageContent = new IIYHContent();
            contents = new ArrayList<ContentItem>();
        }

        if (mRecyclerView != null) {
            // Clearing first keeps repeated searches from stacking listeners that would each start
            // their own page load.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // Fires when the last row is on screen. For example, 10 items with the
                        // first visible at position 5 and 5 rows showing gives 5 + 5 >= 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if(contents!=null && contents.size()>0){
                                if(!ngeloadmore){
                                    if(loadmoreenable){
                                        ngeloadmore=true;
                                        // Asks for the page after the one in the last response:
                                        // page 1 leads to p=2. The request is built from the
                                        // current keyword.
                                        new GetContentListMore().execute("http://content-host.example/iiyh-3.0/services/content/list?ch="+getString(R.string.channel_id)+
                                                listQuery()+"&p="+(pageContent.getPage()+1));
                                    }
                                }

                            }

                        }
                    }
                }

            });
        }

        // Sends no p parameter, so the first page is requested and its number is taken from the
        // response.
        new GetContentList().execute("http://content-host.example/iiyh-3.0/services/content/list?ch="+getString(R.string.channel_id)+listQuery());

    }

    /**
     * Pull-to-refresh reloads through GetContentList, which throws away every page appended since.
     */
    private void getRefreshContent() {
        new GetContentList().execute("http://203.0.113.10:8080/iiyh-3.0/services/content/list?ch="+getString(R.string.channel_id)+listQuery());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can throw, for example when nothing can handle the URI. Both callers swallow the exception.
     */
    private void openAction(String url) throws Exception{
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.parse(url);
        viewIntent.setData(uri);

        startActivity(viewIntent);
    }

    /**
     * Stops the spinner and shows errorMessage as a short toast.
     */
    private Runnable dismissProgressError = new Runnable() {
        @Override
        public void run() {

            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();


        }
    };

    /**
     * On the first load it creates the adapter, showing a toast if the list is empty. After that
     * it swaps the adapter's list and redraws every row, with no empty-list toast.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {

            mSwipeRefreshLayout.setRefreshing(false);

            if (mRecyclerView.getAdapter() == null) {


                if(contents.size()==0){
                    Toast.makeText(getBaseContext(), "Data tidak ditemukan!", Toast.LENGTH_SHORT).show();
                }
                adapter = new RecyclerAdapter(SearchResultsScreen.this, contents);
                mRecyclerView.setAdapter(adapter);

            } else {
                // The adapter's private field is reachable here because RecyclerAdapter is an
                // inner class of this activity.
                adapter.contentItemList = contents;
                adapter.notifyDataSetChanged();

            }


        }
    };

    /**
     * Fetches one list page on a background thread. Parsing and state updates happen in
     * onPostExecute on the UI thread.
     */
    private class GetContentList extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject respon = null;

            try {
                respon = JsonHandler.getJson(params[0]);
            } catch (Exception e) {
                // Keeps the exception text for dismissProgressError. The null returned sends
                // onPostExecute to its error branch.
                errorMessage=e.getMessage();
            }

            return  respon;
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            {
                if (resp!=null) {

                    try{
                        // Fresh holders, so a new search or a refresh never mixes in pages from an
                        // earlier result set.
                        pageContent = new IIYHContent();
                        contents = new ArrayList<ContentItem>();
                        pageContent.setResponseCode(resp.getInt("responseCode"));
                        pageContent.setResponseMessage(resp.getString("responseMessage"));
                        // A responseCode of 0 means success. Any other code shows the server's
                        // responseMessage instead.
                        if(pageContent.getResponseCode() ==0){
                            pageContent.setTotalPage(resp.getInt("totalPage"));
                            pageContent.setPage(resp.getInt("page"));
                            pageContent.setLimit(resp.getInt("limit"));
                            pageContent.setTotal(resp.getInt("total"));
                            JSONArray objr = resp.getJSONArray("list");

                            // Every key is read with a strict getter. One item missing a field
                            // throws, which abandons the whole page and toasts the exception
                            // message.
                            for (int x = 0; x < objr.length(); x++) {
                                JSONObject ob = objr.getJSONObject(x);
                                ContentItem item = new ContentItem();
                                item.setId(ob.getString("id"));
                                item.setType(ob.getString("type"));
                                item.setTitle(ob.getString("title"));
                                item.setShortDesc(ob.getString("shortDesc"));
                                item.setIconUrl(ob.getString("iconUrl"));
                                item.setImageUrl(ob.getString("imageUrl"));
                                item.setDistance(ob.getDouble("distance"));
                                item.setSponsored(ob.getBoolean("sponsored"));
                                item.setTargetUrl(ob.getString("targetUrl"));
                                pageContent.addContent(item);
                            }

                            contents = pageContent.getContents();
                            loadmoreenable = pageContent.getPage()<pageContent.getTotalPage();

                            // onPostExecute already runs on the UI thread, so runOnUiThread
                            // executes returnRes right away, before this method returns.
                            runOnUiThread(returnRes);

                        }else{
                            errorMessage=pageContent.getResponseMessage();
                            runOnUiThread(dismissProgressError);
                        }
                    }catch (Exception je){
                        errorMessage=je.getMessage();
                        runOnUiThread(dismissProgressError);
                    }




                }else{
                    runOnUiThread(dismissProgressError);
                }

            }
        }
    }

    /**
     * Same parsing as GetContentList, but items are appended to the existing pageContent, so
     * contents grows page by page.
     */
    private class GetContentListMore extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject respon = null;
            try {
                respon = JsonHandler.getJson(params[0]);
            } catch (Exception ignored) {}

            return  respon;
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            // Cleared before parsing, so an error code or a parse exception still lets later
            // scrolls request the page again.
            ngeloadmore=false;
            {
                if (resp!=null) {

                    try{

                        // Overwrites the shared paging fields with this response. The next
                        // request's page number is derived from them.
                        pageContent.setResponseCode(resp.getInt("responseCode"));
                        pageContent.setResponseMessage(resp.getString("responseMessage"));
                        if(pageContent.getResponseCode() ==0){
                            pageContent.setTotalPage(resp.getInt("totalPage"));
                            pageContent.setPage(resp.getInt("page"));
                            pageContent.setLimit(resp.getInt("limit"));
                            pageContent.setTotal(resp.getInt("total"));
                            JSONArray objr = resp.getJSONArray("list");

                            for (int x = 0; x < objr.length(); x++) {
                                JSONObject ob = objr.getJSONObject(x);
                                ContentItem item = new ContentItem();
                                item.setId(ob.getString("id"));
                                item.setType(ob.getString("type"));
                                item.setTitle(ob.getString("title"));
                                item.setShortDesc(ob.getString("shortDesc"));
                                item.setIconUrl(ob.getString("iconUrl"));
                                item.setImageUrl(ob.getString("imageUrl"));
                                item.setDistance(ob.getDouble("distance"));
                                item.setSponsored(ob.getBoolean("sponsored"));
                                item.setTargetUrl(ob.getString("targetUrl"));
                                pageContent.addContent(item);
                            }

                            contents=pageContent.getContents();


                            if(pageContent.getPage()<pageContent.getTotalPage()){
                                loadmoreenable=true;
                            }else{
                                loadmoreenable=false;
                            }

                            ngeloadmore=false;

                            runOnUiThread(returnRes);

                        }else{
                            errorMessage=pageContent.getResponseMessage();
                            runOnUiThread(dismissProgressError);
                        }
                    }catch (Exception je){
                        errorMessage=je.getMessage();
                        runOnUiThread(dismissProgressError);
                    }




                }

            }
        }
    }

    /**
     * Measures the default display once and then returns the cached width. Every image URL uses
     * it.
     */
    private int getDisplayWidth() {
        if(displayWidth>0){
            return displayWidth;
        }else{
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            displayWidth=size.x;
            return displayWidth;
        }
    }

    /**
     * Binds two row layouts, normal and ads, chosen per item through getItemViewType.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ContentItem> contentItemList;
        private Activity mContext;
        /**
         * View type ids. They are final fields with constant initialisers, so they count as
         * constants and can be case labels.
         */
        public final byte NORMAL = 1;
        public final byte ADS = 2;
        private ImageManager imageManager;

        public RecyclerAdapter(Activity context, List<ContentItem> feedItemList) {
            this.contentItemList = feedItemList;
            this.mContext = context;
            this.imageManager = new ImageManager(mContext,false, false);
        }

        @Override
        public int getItemViewType(int position) {
            ContentItem cItem = contentItemList.get(position);
            return (cItem.getType().equalsIgnoreCase("ads") ? ADS : NORMAL);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v1;
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            switch (viewType) {
                case NORMAL:
                    v1 = inflater.inflate(R.layout.item_directory, viewGroup, false);
                    viewHolder = new DirectoryRowHolder(v1);
                    break;
                case ADS:
                    v1 = inflater.inflate(R.layout.mainlist_ads, viewGroup, false);
                    viewHolder = new AdsListRowHolder(v1);
                    break;

            }


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ContentItem cItem = contentItemList.get(position);


            switch (holder.getItemViewType()) {

                case NORMAL:
                    String ureln = cItem.getImageUrl();

                    // URLs of five characters or fewer are left alone. Longer ones get the screen
                    // width appended, so a 1080-pixel screen adds "&width=1080".
                    if(ureln.trim().length()>5){

                        ureln=ureln+"&width="+getDisplayWidth();
                    }

                    DirectoryRowHolder vholderm = (DirectoryRowHolder) holder;
                    // The thumbnail is tagged with exactly the URL that is then passed to
                    // displayImage.
                    vholderm.thumbnail.setTag(ureln);

                    imageManager.displayImage(ureln, mContext, vholderm.thumbnail,false);

                    vholderm.title.setText(Html.fromHtml(cItem.getTitle()));
                    vholderm.desc.setText(Html.fromHtml(describe(cItem)));





                    break;
                case ADS:
                    String urel = cItem.getIconUrl();

                    // Ads prefer the icon URL and fall back to the image URL when the icon is
                    // blank or the literal text "null".
                    if(urel.trim().length()==0 || urel.equalsIgnoreCase("null")){
                        urel = cItem.getImageUrl();
                    }
                    if(urel.trim().length()>5) {
                        urel=urel+"&width="+getDisplayWidth();
                    }
                            AdsListRowHolder vholder = (AdsListRowHolder) holder;
                            vholder.adsImage.setTag(urel);
                    imageManager.displayImage(urel, mContext, vholder.adsImage,false);

                                vholder.title.setText(Html.fromHtml(cItem.getTitle()));
                                vholder.desc.setText(Html.fromHtml(cItem.getShortDesc()));



                    break;

            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when no list was given.
            return (null != contentItemList ? contentItemList.size() : 0);
        }

    }

}
