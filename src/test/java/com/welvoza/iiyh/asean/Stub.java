package com.welvoza.iiyh.asean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvoza.iiyh.asean.stub.ContentServer;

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
