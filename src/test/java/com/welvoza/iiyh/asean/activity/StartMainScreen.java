/*
 * Launches MainScreen with a MAIN and LAUNCHER intent against a newly started content server,
 * waits until the list has laid out rows, and prints each row's title, tagged as ads or item. It
 * makes no assertions.
 */
package com.welvoza.iiyh.asean.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.Stub;
import com.welvoza.iiyh.asean.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the content service stand-in as the app's proxy, MainScreen as the launcher starts it; prints the rows it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMainScreen {

    @Test
    public void start() throws Exception {
        ContentServer server = Stub.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, launcher).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Stub.waitFor(() -> list.getChildCount() > 0);
        // Walks the laid-out children, not adapter positions, so only rows currently on screen are
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            if (row instanceof AdsListRowHolder) {
                System.out.println("ads:  " + ((AdsListRowHolder) row).title.getText());
            } else {
                // Any holder that is not an ads row is cast to MainListRowHolder, so a third row
                // type would throw here.
                System.out.println("item: " + ((MainListRowHolder) row).title.getText());
            }
        }
        server.stop();
    }
}
