/*
 * Covers push registration and the ad screens: MainScreen's error dialog when Play services are
 * missing, the token RegistrationIntentService keeps, and the image and video ad activities. The
 * ad screens get all their input from the extras of the intent that starts them: imageUrl for
 * images, and url plus desc for video.
 */
package com.welvoza.iiyh.asean.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.activity.AdsScreenImage;
import com.welvoza.iiyh.asean.activity.AdsScreenVideo;
import com.welvoza.iiyh.asean.activity.MainScreen;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {

    @Test
    public void withoutPlayServicesMainScreenShowsTheErrorDialogAndRegistersNothing() throws Exception {
        ContentServer server = Stub.start();
        // The test expects MainScreen to show the error dialog here and to start no registration
        // service.
        Robolectric.buildActivity(MainScreen.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        server.stop();
    }

    @Test
    public void registrationKeepsOneTokenPerInstall() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RegistrationIntentService.class);
        // The service is created but not started; onHandleIntent is called directly, so the work
        // runs synchronously on the test thread.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
        String token = app.getSharedPreferences("IIYH", 0).getString("gcm_token", null);
        assertNotNull(token);
        // A second registration must leave gcm_token unchanged; the InstanceID shown here returns
        // its stored token for the same key.
        service.onHandleIntent(intent);
        assertEquals(token, app.getSharedPreferences("IIYH", 0).getString("gcm_token", null));
    }

    @Test
    public void imageAdShowsItsImageAndCloses() throws Exception {
        ContentServer server = Stub.start();
        Intent intent = new Intent().putExtra("imageUrl", "http://content-host.example/images/ads.png?id=a2");
        Activity screen = Robolectric.buildActivity(AdsScreenImage.class, intent).setup().get();
        // The image loads asynchronously; once it is shown, the progress layout must be gone.
        Stub.waitFor(() -> ((ImageView) screen.findViewById(R.id.image_ads)).getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
        // The server records only the path and query, so the host from imageUrl does not appear.
        assertEquals("/images/ads.png?id=a2", server.requests.get(0));
        screen.findViewById(R.id.ads_close).performClick();
        assertTrue(screen.isFinishing());
        server.stop();
    }

    @Test
    public void videoAdPlaysWithItsTextAndFinishesWhenDone() {
        Intent intent = new Intent().putExtra("url", "http://content-host.example/ad.mp4").putExtra("desc", "Hotel weekend deal");
        Activity screen = Robolectric.buildActivity(AdsScreenVideo.class, intent).setup().get();
        VideoView video = (VideoView) screen.findViewById(R.id.video_ads);
        assertEquals("http://content-host.example/ad.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals("Hotel weekend deal", ((TextView) screen.findViewById(R.id.video_text)).getText().toString());
        // Completion is fired through the listener the screen registered, with a null player, so
        // the screen's handler must not need its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());

        // A new screen tests the close button, because the first one is already finishing.
        screen = Robolectric.buildActivity(AdsScreenVideo.class, intent).setup().get();
        screen.findViewById(R.id.ads_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
