/*
 * Runs the camera view with labels drawn over it. onCreate stacks the camera SurfaceView and an
 * Overlay in a frame and starts GetNearby for the items near the kept location. onResume opens the
 * camera and listens to the orientation sensor, and onPause releases both. Each sensor reading
 * stores the heading and redraws the overlay. The preview starts from whichever of onResume and
 * surfaceCreated comes second, since it needs both an open camera and a surface.
 */
package com.welvoza.iiyh.asean.arview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.activity.NearMeScreen;
import com.welvoza.iiyh.asean.core.JsonHandler;
import com.welvoza.iiyh.asean.items.ContentItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The camera preview with the nearby content drawn over it, each item placed across the screen by its
 * bearing from the kept location against the device's heading; items behind the viewer are not drawn.
 */
@SuppressWarnings("deprecation")
public class ArView extends Activity implements SurfaceHolder.Callback, SensorEventListener {
    /**
     * Null while paused or when Camera.open threw, for example because another app holds the
     * camera.
     */
    Camera camera;
    /**
     * Set from surfaceCreated until surfaceDestroyed; startPreview needs it.
     */
    SurfaceHolder holder;
    SensorManager sensorManager;
    Overlay overlay;
    /**
     * Azimuth in degrees from the orientation sensor's first value; sensor callbacks registered
     * without a handler arrive on the main thread, where onDraw reads it.
     */
    float heading;
    /**
     * Read once in onCreate from the same preferences as the near query; both stay 0 when no
     * location is kept.
     */
    double lat, lng;
    /**
     * Filled only in onPostExecute, on the main thread, the same thread onDraw reads it on.
     */
    final List<ContentItem> items = new ArrayList<ContentItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        overlay = new Overlay(this);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(preview);
        frame.addView(overlay);
        setContentView(frame);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        String query = NearMeScreen.nearQuery(this);
        // Without a kept location nothing is fetched and the overlay draws nothing, though the
        // camera still opens in onResume.
        if (query == null) {
            Toast.makeText(getBaseContext(), R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("IIYH", MODE_PRIVATE);
        lat = prefs.getFloat("lat", 0);
        lng = prefs.getFloat("lng", 0);
        new GetNearby().execute("http://content-host.example/iiyh-3.0/services/content/list?ch=" + getString(R.string.channel_id) + query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        startPreview();
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can use it, and it is reopened in
        // onResume.
        sensorManager.unregisterListener(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        heading = event.values[0];
        overlay.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    class Overlay extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(3, 1, 1, Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(32);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float[] result = new float[2];
            for (int i = 0; i < items.size(); i++) {
                ContentItem item = items.get(i);
                Location.distanceBetween(lat, lng, item.getLat(), item.getLng(), result);
                // Folds bearing minus heading into the range -180 to 180; Java's % keeps the sign,
                // so 540 is added first. Example: bearing 10 and heading 350 give (-340 + 540) %
                // 360 - 180 = 20, which is 20° to the right.
                float relative = ((result[1] - heading) % 360 + 540) % 360 - 180;
                // Items 90° or more to either side lie behind the viewer and are skipped.
                if (Math.abs(relative) >= 90) {
                    continue;
                }
                // Maps -90 to 90 degrees across the width. On a 1080-wide view, 20° gives 540 × (1
                // + 20/90) ≈ 660.
                float x = getWidth() / 2f * (1 + relative / 90f);
                // Rows step 50 pixels per item index starting at 60 and wrap within the height, so
                // item 3 on a 1920-high view lands at y 210. The max keeps the divisor at least 50
                // on short views.
                float y = 60 + (i * 50) % Math.max(getHeight() - 60, 50);
                canvas.drawText(String.format(Locale.US, "%s (%.1f km)", item.getTitle(), item.getDistance()), x, y, paint);
            }
        }
    }

    private class GetNearby extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return JsonHandler.getJson(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject resp) {
            // A failed request gives null from doInBackground and leaves the overlay empty, with
            // no message.
            if (resp == null) return;
            try {
                // A non-zero responseCode is the service reporting an error, and its message is
                // shown.
                if (resp.getInt("responseCode") != 0) {
                    Toast.makeText(getBaseContext(), resp.getString("responseMessage"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray list = resp.getJSONArray("list");
                for (int x = 0; x < list.length(); x++) {
                    JSONObject ob = list.getJSONObject(x);
                    // Entries without coordinates are skipped, since the overlay cannot place
                    // them.
                    if (!ob.has("lat")) continue;
                    ContentItem item = new ContentItem();
                    item.setTitle(ob.getString("title"));
                    item.setDistance(ob.getDouble("distance"));
                    item.setLat(ob.getDouble("lat"));
                    item.setLng(ob.getDouble("lng"));
                    items.add(item);
                }
                overlay.invalidate();
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
