/*
 * Shows the main content feed: a swipe-to-refresh list of items fetched as JSON pages, a
 * navigation drawer and a circular floating menu for the other screens. onCreate builds the UI,
 * starts the first fetch through getContent and asks for permissions. GetContentList replaces the
 * whole feed, and GetContentListMore appends the next page when scrolling reaches the end. Both
 * tasks store the parsed items in pageContent and contents, then run returnRes to bind the adapter
 * or dismissProgressError to show errorMessage. Taps on a row go through clickAction, which picks
 * a detail screen from the item's type string. Camera, location and phone actions that lack
 * permission finish in onRequestPermissionsResult.
 */
package com.welvoza.iiyh.asean.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.arview.ArView;
import com.welvoza.iiyh.asean.core.ImageManager;
import com.welvoza.iiyh.asean.core.JsonHandler;
import com.welvoza.iiyh.asean.gcm.RegistrationIntentService;
import com.welvoza.iiyh.asean.items.ContentItem;
import com.welvoza.iiyh.asean.items.IIYHContent;
import com.welvoza.iiyh.asean.service.BackgroundLocationService;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which calls Resources.getDrawable
 * without a theme, setDrawerListener and ActivityManager.getRunningServices.
 */
@SuppressWarnings("deprecation")
public class MainScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code passed to the Play Services error dialog. No result for it is handled in this
     * class.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes for runtime permission prompts. onRequestPermissionsResult matches on the
     * location, camera and phone codes to finish the action that asked for them.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CODE_STORAGE = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_PHONE = 4;
    /**
     * Parallel to pageContent's items: contents is reassigned after every load and handed to the
     * adapter by returnRes. errorMessage is written by the tasks and read by dismissProgressError.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    SharedPreferences prefs;
    String errorMessage = "";
    IIYHContent pageContent;
    ArrayList<ContentItem> contents = new ArrayList<>();
    /**
     * loadmoreenable is true while the last loaded page is below totalPage. ngeloadmore is true
     * while a next-page request is in flight, so scroll events don't start duplicate requests.
     */
    private boolean loadmoreenable = true, ngeloadmore = false;
    /**
     * Cached screen width in pixels. Zero means not measured yet, and getDisplayWidth fills it on
     * first use.
     */
    private int displayWidth = 0;

    /**
     * Adapter with two row kinds chosen by the item's type string. It holds a direct reference to
     * the list it shows, which returnRes swaps when a new list is loaded.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ContentItem> contentItemList;
        private Activity mContext;
        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        public final byte NORMAL = 1, ADS = 2;
        private ImageManager imageManager;
        public RecyclerAdapter(Activity context, List<ContentItem> feedItemList) {
            this.contentItemList = feedItemList;
            this.mContext = context;
            // One ImageManager per adapter, shared by every row it binds.
            imageManager = new ImageManager(mContext, false);
        }

        /**
         * An item whose type equals "ads", ignoring case, gets ADS (2). Every other type,
         * including "news" or "POI", gets NORMAL (1).
         */
        @Override
        public int getItemViewType(int position) {
            ContentItem cItem = contentItemList.get(position);
            return (cItem.getType().equalsIgnoreCase("ads") ? ADS : NORMAL);
        }

        /**
         * Inflates mainlist_ads for ADS rows and mainlist for NORMAL rows, each wrapped in its
         * matching holder class.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v1;
            switch (viewType) {
                case ADS:
                    v1 = inflater.inflate(R.layout.mainlist_ads, viewGroup, false);
                    viewHolder = new AdsListRowHolder(v1);
                    break;
                case NORMAL:
                    v1 = inflater.inflate(R.layout.mainlist, viewGroup, false);
                    viewHolder = new MainListRowHolder(v1);
                    break;
                default:
                    break;
            }

            return viewHolder;
        }

        /**
         * The holder's view type decides which cast and which fields are used, so it must agree
         * with getItemViewType for the same position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentItem cItem = contentItemList.get(position);
            switch(holder.getItemViewType()) {
                case NORMAL:
                    String ureln = cItem.getImageUrl();
                    // The display width is appended only to URLs longer than five characters after
                    // trimming. An empty URL or the literal "null" (four characters) is passed on
                    // unchanged. For a 1080-pixel screen, "…/img?id=7" becomes
                    // "…/img?id=7&width=1080".
                    if (ureln.trim().length() > 5) {
                        ureln += "&width=" + getDisplayWidth();
                    }
                    MainListRowHolder vholderm = (MainListRowHolder) holder;
                    // The URL is stored as the view's tag before loading, so the image loader can
                    // tell which URL a recycled view is currently meant to show.
                    vholderm.thumbnail.setTag(ureln);
                    imageManager.displayImage(ureln, mContext, vholderm.thumbnail, true);
                    vholderm.title.setText(Html.fromHtml(cItem.getTitle()));
                    vholderm.desc.setText(Html.fromHtml(cItem.getShortDesc()));
                    break;
                case ADS:
                    // Ad rows prefer the icon URL. If it is empty or the string "null", they fall
                    // back to the main image URL before the width is appended.
                    String urel = cItem.getIconUrl();
                    if (urel.trim().length() == 0 || urel.equalsIgnoreCase("null")) urel = cItem.getImageUrl();
                    if (urel.trim().length() > 5) {
                        urel += "&width=" + getDisplayWidth();
                    }

                    AdsListRowHolder vholder = (AdsListRowHolder) holder;
                    vholder.adsImage.setTag(urel);
                    // Unlike normal rows, ad images are loaded with the last flag set to false.
                    imageManager.displayImage(urel, mContext, vholder.adsImage, false);
                    vholder.title.setText(Html.fromHtml(cItem.getTitle()));
                    vholder.desc.setText(Html.fromHtml(cItem.getShortDesc()));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != contentItemList ? contentItemList.size() : 0);
        }
    }

    /**
     * Stops the refresh spinner and shows errorMessage as a short toast. The toast shows whatever
     * message the failing path last stored.
     */
    private Runnable dismissProgressError = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Binds the current contents to the list. The adapter is created on the first successful load.
     * Later loads point the existing adapter at the new list and call notifyDataSetChanged,
     * because each load assigns a new list object to contents.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
            if (mRecyclerView.getAdapter() == null) {
                adapter = new RecyclerAdapter(MainScreen.this, contents);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.contentItemList = contents;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Private preferences file "IIYH". It is kept in prefs, but nothing else in this class
        // reads it.
        prefs = getSharedPreferences("IIYH", MODE_PRIVATE);

        // Sizes for the floating button, its margins, the menu radius and the sub-buttons come
        // from dimension resources in pixels.
        int iiyhButtonSize = getResources().getDimensionPixelSize(R.dimen.iiyh_button_size);
        int iiyhButtonMargin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        int iiyhMenuRadius = getResources().getDimensionPixelSize(R.dimen.iiyh_menu_radius);
        int iiyhSubActionButtonSize = getResources().getDimensionPixelSize(R.dimen.iiyh_sub_action_button_size);
        int iiyhSubActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.iiyh_sub_action_button_content_margin);

        FloatingActionButton.LayoutParams buttonParams =
                new FloatingActionButton.LayoutParams(iiyhButtonSize, iiyhButtonSize);
        buttonParams.setMargins(iiyhButtonMargin,
                iiyhButtonMargin,
                iiyhButtonMargin,
                iiyhButtonMargin);
        FloatingActionButton iiyhButton = new FloatingActionButton.Builder(MainScreen.this)
                .setBackgroundDrawable(R.drawable.button_action_iiyh_selector)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .setLayoutParams(buttonParams)
                .build();
        // One builder produces all four sub-buttons. Its background and layout params are set
        // once, and only the content view changes before each build call.
        SubActionButton.Builder lCSubBuilder = new SubActionButton.Builder(MainScreen.this);
        // The themed getDrawable overload exists from Lollipop onward. Older releases use the
        // unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_grey_selector, getTheme()));
        } else {
            lCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_grey_selector));
        }
        FrameLayout.LayoutParams subContentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        subContentParams.setMargins(iiyhSubActionButtonContentMargin, iiyhSubActionButtonContentMargin, iiyhSubActionButtonContentMargin, iiyhSubActionButtonContentMargin);
        lCSubBuilder.setLayoutParams(subContentParams);
        FrameLayout.LayoutParams subParams = new FrameLayout.LayoutParams(iiyhSubActionButtonSize, iiyhSubActionButtonSize);
        lCSubBuilder.setLayoutParams(subParams);
        ImageView lcIcon1 = new ImageView(MainScreen.this);
        ImageView lcIcon2 = new ImageView(MainScreen.this);
        ImageView lcIcon3 = new ImageView(MainScreen.this);
        ImageView lcIcon4 = new ImageView(MainScreen.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ar_icon, getTheme()));
            lcIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ar_view, getTheme()));
            lcIcon3.setImageDrawable(getResources().getDrawable(R.drawable.icon_nearme, getTheme()));
            lcIcon4.setImageDrawable(getResources().getDrawable(R.drawable.directory_icon, getTheme()));
        } else {
            lcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ar_icon));
            lcIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ar_view));
            lcIcon3.setImageDrawable(getResources().getDrawable(R.drawable.icon_nearme));
            lcIcon4.setImageDrawable(getResources().getDrawable(R.drawable.directory_icon));
        }

        final SubActionButton tcSub1 = lCSubBuilder.setContentView(lcIcon1, subContentParams).build();
        final SubActionButton tcSub2 = lCSubBuilder.setContentView(lcIcon2, subContentParams).build();
        final SubActionButton tcSub3 = lCSubBuilder.setContentView(lcIcon3, subContentParams).build();
        final SubActionButton tcSub4 = lCSubBuilder.setContentView(lcIcon4, subContentParams).build();

        // The four sub-buttons fan out on an arc from 170 to 280 degrees around the bottom-right
        // button. Each click handler closes the menu before starting its screen.
        final FloatingActionMenu rightButtonMenu = new FloatingActionMenu.Builder(MainScreen.this)
                .addSubActionView(tcSub1)
                .addSubActionView(tcSub2)
                .addSubActionView(tcSub3)
                .addSubActionView(tcSub4)
                .setRadius(iiyhMenuRadius)
                .setStartAngle(170)
                .setEndAngle(280)
                .attachTo(iiyhButton)
                .build();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState puts the toolbar's drawer icon in line with the drawer's current open or
        // closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        tcSub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonMenu.close(true);
                Intent AppIntent = new Intent(MainScreen.this, ARTransparentScreen.class);
                MainScreen.this.startActivity(AppIntent);
            }
        });
        // The AR view needs the camera. Without the permission it asks for it and does not open
        // the screen; onRequestPermissionsResult opens ArView once the permission is granted.
        tcSub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonMenu.close(true);
                if (ActivityCompat.checkSelfPermission(MainScreen.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainScreen.this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                } else {
                    Intent AppIntent = new Intent(MainScreen.this, ArView.class);
                    MainScreen.this.startActivity(AppIntent);
                }
            }
        });
        tcSub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonMenu.close(true);
                Intent AppIntent = new Intent(MainScreen.this, NearMeScreen.class);
                MainScreen.this.startActivity(AppIntent);
            }
        });
        tcSub4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonMenu.close(true);
                Intent AppIntent = new Intent(MainScreen.this, MainDirectoryScreen.class);
                MainScreen.this.startActivity(AppIntent);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh reloads the first page and replaces the whole list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getRefreshContent();
                }
            }
        );

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Row taps are passed on by adapter position to clickAction, which indexes into contents.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                clickAction(position);
            }
        });

        // The first fetch starts before permissions are asked, so the feed loads whether or not
        // they are granted.
        getContent();

        // From Android M, location is asked for at runtime, and the background location service
        // starts here only if the permission is already held. Otherwise it starts from
        // onRequestPermissionsResult. Storage is also requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            } else {
                if (!isServiceRunning()) {
                    ComponentName comp=new ComponentName(getPackageName(),
                            BackgroundLocationService.class.getName());
                    startService(new Intent().setComponent(comp));
                }
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            }
        } else {
            // Before M, permissions are granted at install, so the service is started straight
            // away if it is not already running.
            if (!isServiceRunning()) {
                ComponentName comp=new ComponentName(getPackageName(),
                        BackgroundLocationService.class.getName());
                startService(new Intent().setComponent(comp));
            }
        }

        // GCM registration only runs when Play Services is available. If it is missing,
        // checkPlayServices may show a resolution dialog, and registration is skipped for this
        // launch.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For an error the user can resolve, it
     * also shows the system dialog, but it still returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Scans all running services and matches by fully qualified class name, so the location
     * service is not started twice.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundLocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes the action that was waiting for a permission, only when exactly one result came
     * back and it is granted. Camera opens ArView, location starts the location service if it is
     * not running, and phone places the call. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent AppIntent = new Intent(this, ArView.class);
                startActivity(AppIntent);
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isServiceRunning()) {
                    ComponentName comp=new ComponentName(getPackageName(),
                            BackgroundLocationService.class.getName());
                    startService(new Intent().setComponent(comp));
                }
            }
        } else if (requestCode == REQUEST_CODE_PHONE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call("+620000000000");
            }
        }
    }

    /**
     * Routes a tapped row by its type, compared without case. "ads" opens its target URL
     * externally, or the HTML detail screen tagged "ADS" when there is no usable target. "html"
     * opens the web view for a usable target, or the HTML detail screen tagged "HTML".
     * "MARKER_INFO", "news" and "POI" each open their own detail screen with the title and id. Any
     * other type does nothing.
     */
    private void clickAction(int position) {
        ContentItem contn = contents.get(position);

        if (contn.getType().equalsIgnoreCase("ads")) {
            // A target counts as missing when it is null, blank after trimming, or the literal
            // string "null", which is what a JSON null becomes after getString.
            if (contn.getTargetUrl() == null
                    || contn.getTargetUrl().trim().length() <= 0
                    || contn.getTargetUrl().equalsIgnoreCase("null")
                    ) {
                Intent SubIntent = new Intent(this, HTMLDetailScreen.class);
                Bundle b = new Bundle();
                b.putString("title", contn.getTitle());
                b.putString("id", contn.getId());
                b.putString("top", "ADS");
                SubIntent.putExtras(b);
                startActivity(SubIntent);
            } else {
                // Any exception from starting the external view, such as no app for the URL, is
                // caught and ignored, so the tap simply does nothing.
                try {
                    openAction(contn.getTargetUrl());
                } catch (Exception e) {
                }
            }
        } else if (contn.getType().equalsIgnoreCase("html")) {
            if (contn.getTargetUrl() != null
                    && contn.getTargetUrl().trim().length() > 0
                    && !contn.getTargetUrl().equalsIgnoreCase("null")
                    ) {
                Intent SubIntent = new Intent(this, DetailWeb.class);
                Bundle b = new Bundle();
                b.putString("URL", contn.getTargetUrl());
                b.putString("title", contn.getTitle());
                SubIntent.putExtras(b);
                startActivity(SubIntent);
            } else {
                Intent SubIntent = new Intent(this, HTMLDetailScreen.class);
                Bundle b = new Bundle();
                b.putString("title", contn.getTitle());
                b.putString("id", contn.getId());
                b.putString("top", "HTML");
                SubIntent.putExtras(b);
                startActivity(SubIntent);
            }
        } else if (contn.getType().equalsIgnoreCase("MARKER_INFO")) {
            Intent SubIntent = new Intent(this, MarkerDetailScreen.class);
            Bundle b = new Bundle();
            b.putString("title", contn.getTitle());
            b.putString("id", contn.getId());
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (contn.getType().equalsIgnoreCase("news")) {
            Intent SubIntent = new Intent(this, HTMLDetailScreen.class);
            Bundle b = new Bundle();
            b.putString("title", contn.getTitle());
            b.putString("id", contn.getId());
            b.putString("top", "NEWS");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (contn.getType().equalsIgnoreCase("POI")) {
            Intent SubIntent = new Intent(this, POIDetailScreen.class);
            Bundle b = new Bundle();
            b.putString("title", contn.getTitle());
            b.putString("id", contn.getId());
            b.putString("top", "Details");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the first load and installs the infinite-scroll listener. The spinner is posted to
     * the layout so setRefreshing runs after the view is attached. It appears only when the list
     * is still empty.
     */
    private void getContent() {
        mSwipeRefreshLayout.post(
            new Runnable() {
                @Override
                public void run() {
                    if (contents.size() == 0) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        );

        // Sets up empty state on the first call, so the scroll listener and load paths never see a
        // null pageContent.
        if (pageContent == null) {
            pageContent = new IIYHContent();
            contents = new ArrayList<ContentItem>();
        }
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls are checked. The end is reached when the first visible
                    // position plus the visible child count covers the total. For example, 15 plus
                    // 5 with 20 items gives 20 ≥ 20, so the next page is requested.
                    if (dy > 0) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        boolean mLoadMore = (pastVisiblesItems + visibleItemCount >= totalItemCount);
                        if ((mLoadMore)
                                && (contents != null)
                                && (contents.size() > 0)
                                && (!ngeloadmore)
                                && (loadmoreenable)) {
                            // The flag is set before the request starts, so further scroll events
                            // are ignored until GetContentListMore's onPostExecute clears it. The
                            // page asked for is the last loaded page plus one.
                            ngeloadmore = true;
                            new GetContentListMore().execute("http://sampleportal.example/iiyh-3.0/services/content/list?ch=" + getString(R.string.channel_id) + "&p=" + (pageContent.getPage() + 1));
                        }
                    }
                }
            });
        }

        new GetContentList().execute("http://sampleportal.example/iiyh-3.0/services/content/list?ch=" + getString(R.string.channel_id));
    }

    /**
     * Fetches the first page again. GetContentList then replaces pageContent and contents rather
     * than appending. The scroll listener added in getContent stays in place.
     */
    private void getRefreshContent() {
        new GetContentList().execute("http://sampleportal.example/iiyh-3.0/services/content/list?ch=" + getString(R.string.channel_id));
    }

    /**
     * Measures the default display once and caches its x size. Later calls return the cached pixel
     * width.
     */
    private int getDisplayWidth() {
        if (displayWidth > 0) {
            return displayWidth;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
            return displayWidth;
        }
    }

    /**
     * Back closes the drawer first if it is open. Only a second press, with the drawer closed,
     * goes on to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds the toolbar's SearchView to this activity's searchable configuration, so a submitted
     * query goes to whatever activity that configuration names.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_screen, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here because its action view handles the input itself.
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            Intent AppIntent = new Intent(MainScreen.this, SettingScreen.class);
            startActivity(AppIntent);
        } else if (id == R.id.nav_how_to) {
            Intent AppIntent = new Intent(MainScreen.this, HowToScreen.class);
            startActivity(AppIntent);
        } else if (id == R.id.nav_call) {
            // Calling needs CALL_PHONE at runtime from M onward. Without it, the permission is
            // requested and the call is placed from onRequestPermissionsResult on grant. Older
            // releases call directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_PHONE);
                } else {
                    call("+620000000000");
                }
            } else {
                call("+620000000000");
            }
        } else if (id == R.id.nav_twitter) {
            // The social, booking and ticket entries open DetailWeb with a fixed URL and title in
            // the bundle.
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "https://twitter.com/sampleportal");
            b.putString("title", "Sample Portal");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_facebook) {
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "https://www.facebook.com/sampleportal/?fref=ts");
            b.putString("title", "Sample Portal");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_ticket) {
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "https://m.garuda-indonesia.com/touch/");
            b.putString("title", "Garuda Indonesia");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_travel) {
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "http://www.booking.com/index.html?aid=YOUR_AFFILIATE_ID");
            b.putString("title", "Hotel");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_instagram) {
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "https://instagram.com/sampleportal/");
            b.putString("title", "Sample Portal");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_youtube) {
            Intent SubIntent = new Intent(this, DetailWeb.class);
            Bundle b = new Bundle();
            b.putString("URL", "https://www.youtube.com/user/sampleportal");
            b.putString("title", "Sample Portal");
            SubIntent.putExtras(b);
            startActivity(SubIntent);
        } else if (id == R.id.nav_email) {
            // Builds a plain-text send intent with one fixed recipient and empty subject and body,
            // then shows it in a chooser. If no app can handle it, the exception is caught and
            // nothing happens.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@sampleportal.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            i.putExtra(Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. Parse and start failures propagate
     * to the caller.
     */
    private void openAction(String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        startActivity(i);
    }

    /**
     * Loads the next page in the background and appends its items to the existing pageContent. It
     * must only run after GetContentList has set pageContent, since it reads the current page
     * number from it.
     */
    private class GetContentListMore extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject respon = null;
            try {
                // Any network or parse failure leaves the response null. A null response is then
                // ignored in onPostExecute without a message, and because ngeloadmore is cleared,
                // a later scroll can retry.
                respon = JsonHandler.getJson(params[0]);
            } catch (Exception e) {
            }
            return respon;
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            // The in-flight flag is cleared first, so the scroll listener can request again
            // whatever the outcome.
            ngeloadmore = false;
            try {
                if (resp != null) {
                    // A responseCode of 0 means success. Any other code shows responseMessage as
                    // the error instead of reading the paging fields.
                    pageContent.setResponseCode(resp.getInt("responseCode"));
                    pageContent.setResponseMessage(resp.getString("responseMessage"));
                    if (pageContent.getResponseCode() == 0) {
                        pageContent.setTotalPage(resp.getInt("totalPage"));
                        pageContent.setPage(resp.getInt("page"));
                        pageContent.setLimit(resp.getInt("limit"));
                        pageContent.setTotal(resp.getInt("total"));
                        JSONArray objr = resp.getJSONArray("list");
                        // Each entry must have all nine fields. A missing key or wrong type throws
                        // a JSON exception, which is caught below and shown as the error, and
                        // items already added from this page stay in pageContent.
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
                        // More pages remain while page is below totalPage. For example, page 2 of
                        // 3 keeps loading enabled, while page 3 of 3 disables it.
                        if (pageContent.getPage() < pageContent.getTotalPage()) {
                            loadmoreenable = true;
                        } else {
                            loadmoreenable = false;
                        }
                        ngeloadmore = false;
                        runOnUiThread(returnRes);
                    } else {
                        errorMessage = pageContent.getResponseMessage();
                        runOnUiThread(dismissProgressError);
                    }
                }
            } catch (Exception e) {
                // A parse or key error shows the exception's message as the toast text and also
                // stops the refresh spinner.
                errorMessage = e.getMessage();
                runOnUiThread(dismissProgressError);
            }
        }
    }

    /**
     * Loads the first page and replaces all feed state with it. Used both for the first load and
     * for pull-to-refresh.
     */
    private class GetContentList extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject respon = null;
            try {
                respon = JsonHandler.getJson(params[0]);
            } catch (Exception e) {
                // The failure message is stored here on the background thread, so
                // dismissProgressError can show it after onPostExecute sees the null response.
                errorMessage = e.getMessage();
            }
            return respon;
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            if (resp != null) {
                try {
                    // Fresh content objects are created before parsing, so a refresh starts from
                    // an empty list and loses any pages added by scrolling.
                    pageContent = new IIYHContent();
                    contents = new ArrayList<ContentItem>();
                    pageContent.setResponseCode(resp.getInt("responseCode"));
                    pageContent.setResponseMessage(resp.getString("responseMessage"));
                    if (pageContent.getResponseCode() == 0) {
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
                        contents = pageContent.getContents();
                        // Same rule as for appended pages: loading more is allowed only while page
                        // is below totalPage.
                        loadmoreenable = pageContent.getPage() < pageContent.getTotalPage();
                        // onPostExecute already runs on the main thread, so runOnUiThread runs the
                        // Runnable at once.
                        runOnUiThread(returnRes);
                    } else {
                        errorMessage = pageContent.getResponseMessage();
                        runOnUiThread(dismissProgressError);
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    runOnUiThread(dismissProgressError);
                }
            } else {
                // A null response means the fetch threw, and the message stored in doInBackground
                // is shown.
                runOnUiThread(dismissProgressError);
            }
        }
    }

    /**
     * Starts a direct call to the given number. The permission is checked again here, so a call
     * without CALL_PHONE is silently skipped rather than thrown. If no dialer can handle
     * ACTION_CALL, the exception's message is shown in an error dialog.
     */
    private void call(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }
        } catch (ActivityNotFoundException activityException) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage(activityException.getMessage());
            builder.setNeutralButton("Close", null);
            builder.show();
        }
    }
}
