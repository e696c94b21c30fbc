/*
 * Shows one content item as a collapsing-toolbar page. The item is fetched as JSON from the
 * content detail service using the "id" extra. GetContentDetail runs the request on a background
 * thread. On success it stores the parsed NewContentDetail in details, loads its HTML into the
 * WebView, and starts GetImage for the header image sized to the screen width. Errors go through
 * the shared errorMessage field to a toast. Pull-to-refresh repeats the same request, and the
 * spinner stops on both the success and the error path.
 */
package com.welvoza.iiyh.asean.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.core.ImageManager;
import com.welvoza.iiyh.asean.core.JsonHandler;
import com.welvoza.iiyh.asean.items.NewContentDetail;

import org.json.JSONObject;

public class HTMLDetailScreen extends AppCompatActivity {

    /**
     * errorMessage is written by the background task and by onPostExecute, then read by
     * dismissProgressError, so whichever failure happened last is what the toast shows.
     */
    String title,id,topTitle,errorMessage = "";
    WebView marker_detail;
    ImageView marker_image;
    ImageManager imanager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    NewContentDetail details;
    private int displayWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Bundle bundle = getIntent().getExtras();
        // The "title", "id" and "top" extras are required in practice, because getExtras() is used
        // without a null check.
        title = bundle.getString("title");
        id = bundle.getString("id");
        topTitle = bundle.getString("top");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(title);

        marker_detail = (WebView) findViewById(R.id.content_detail);
        // JavaScript is turned on so scripts inside the loaded HTML content can run.
        marker_detail.getSettings().setJavaScriptEnabled(true);


        // Overview mode zooms out so wide content fits the screen width at first.
        marker_detail.getSettings().setLoadWithOverviewMode(true);

        marker_image = (ImageView) findViewById(R.id.backdrop);
        imanager = new ImageManager(this, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh fetches the same id again; on success details is replaced and the page
        // is redrawn.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetContentDetail().execute("http://portal.example/v3/services/content/detail?id="+id);
            }
        });

        new GetContentDetail().execute("http://portal.example/v3/services/content/detail?id="+id);
    }

    private Runnable dismissProgressError = new Runnable() {
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs only after details has been set, so details cannot be null when the HTML is read here.
     */
    private Runnable returnRes = new Runnable() {

        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);

            // With a null base URL, relative links in the HTML have no base to resolve against.
            marker_detail.loadDataWithBaseURL(null, details.getHtml_content(), "text/html", "utf-8", null);
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            return imanager.getBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                marker_image.setImageBitmap(result);
            }
        }
    }

    private class GetContentDetail extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Posting to the layout delays the call until the view is attached. The spinner is
            // forced on only for the first load, while details is still null; on pull-to-refresh
            // the layout already shows its own spinner.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (details==null)
                        mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject respon = null;
            try {
                // The network call runs here, off the UI thread. A thrown exception leaves respon
                // null and keeps its message for the toast.
                respon = JsonHandler.getJson(params[0]);
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
            return respon;
        }

        /**
         * Runs on the UI thread, so each runOnUiThread call below runs its Runnable at once.
         */
        protected void onPostExecute(JSONObject resp) {
            if (resp != null) {
                try {
                    NewContentDetail dt = new NewContentDetail();
                    // responseCode and responseMessage are read first so a failing reply can still
                    // report its message; a missing key throws JSONException into the catch below.
                    dt.setResponseCode(resp.getInt("responseCode"));
                    dt.setResponseMessage(resp.getString("responseMessage"));
                    // A responseCode of 0 means success; any other code shows responseMessage as
                    // the error.
                    if (dt.getResponseCode() == 0) {
                        dt.setId(resp.getString("id"));
                        dt.setType(resp.getString("type"));
                        dt.setTitle(resp.getString("title"));
                        dt.setSubTitle(resp.getString("subTitle"));
                        dt.setHtml_content(resp.getString("html"));
                        dt.setImageUrl(resp.getString("imageUrl"));
                        dt.setLat(resp.getDouble("lat"));
                        dt.setLongitude(resp.getDouble("lng"));


                        details = dt;
                        // The width is added with "&", so imageUrl must already contain a query
                        // string. For example, ".../img?id=5" on a 1080-pixel-wide screen becomes
                        // ".../img?id=5&width=1080".
                        new GetImage().execute(details.getImageUrl()+"&width="+getDisplayWidth());
                        runOnUiThread(returnRes);
                    } else {
                        errorMessage = dt.getResponseMessage();
                        runOnUiThread(dismissProgressError);
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    runOnUiThread(dismissProgressError);
                }
            } else {
                // A null reply means doInBackground failed, and errorMessage already holds that
                // exception's message.
                runOnUiThread(dismissProgressError);
            }
        }
    }

    /**
     * Measures the default display once and caches the width in pixels; later calls return the
     * cached value.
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

}
