/*
 * Checks that ArView places each nearby item on its overlay by comparing the item's bearing from
 * the stored position with the compass heading. The test seeds a position and radius 60, registers
 * an orientation sensor with Robolectric's sensor manager, and waits for five items to load. It
 * then sends headings and reads back, through drawn(), where the overlay put each label.
 */
package com.welvoza.iiyh.asean.arview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArViewTest {

    /** Where the overlay draws each item's label: title → x. */
    static Map<String, Float> drawn(ArView screen) {
        // LinkedHashMap keeps labels in drawing order; a title drawn twice keeps only its last x.
        final Map<String, Float> labels = new LinkedHashMap<String, Float>();
        // A Canvas subclass records drawText calls instead of painting; everything from " (" on is
        // cut off, so the key is the bare title.
        screen.overlay.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.put(text.replaceAll(" \\(.*", ""), x);
            }
        });
        return labels;
    }

    @SuppressWarnings("deprecation")
    @Test
    public void itemsArePlacedByBearingAgainstHeading() throws Exception {
        ContentServer server = Stub.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("IIYH", 0).edit().putFloat("lat", -6.25f).putFloat("lng", 106.82f).putInt("radius", 60).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // TYPE_ORIENTATION is deprecated, hence the suppression; its first value is the azimuth in
        // degrees.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowSensors.addSensor(orientation);

        ArView screen = Robolectric.buildActivity(ArView.class).setup().get();
        Stub.waitFor(() -> screen.items.size() == 5);
        assertEquals("/iiyh-3.0/services/content/list?ch=asean&lat=-6.25&lng=106.82&r=60", server.requests.get(0));
        // Items straight ahead are expected near this horizontal middle.
        float middle = screen.overlay.getWidth() / 2f;

        // At heading 0, Old Town Jakarta must be drawn left of the middle and Istiqlal Mosque
        // right of it, and Bogor Botanical Gardens must not be drawn at all.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{0, 0, 0}).build());
        Map<String, Float> north = drawn(screen);
        assertTrue(north.get("Old Town Jakarta") < middle);
        assertTrue(north.get("Istiqlal Mosque") > middle);
        assertTrue(!north.containsKey("Bogor Botanical Gardens"));

        // At heading 180, only Bogor Botanical Gardens is drawn, within a tenth of the half-width
        // of the middle.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{180, 0, 0}).build());
        Map<String, Float> south = drawn(screen);
        assertEquals(1, south.size());
        assertEquals(middle, south.get("Bogor Botanical Gardens"), middle * 0.1f);
        server.stop();
    }
}
