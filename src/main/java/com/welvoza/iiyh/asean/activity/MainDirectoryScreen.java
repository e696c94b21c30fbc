/*
 * Lists the channel's POI entries. Whatever the incoming intent holds, it sets the Directory
 * title, loads content and always adds "&type=POI" to the list query.
 */
package com.welvoza.iiyh.asean.activity;

import android.content.Intent;

/** The channel's places (type POI). */
public class MainDirectoryScreen extends SearchResultsScreen {

    @Override
    protected void handleIntent(Intent intent) {
        getSupportActionBar().setTitle("Directory");
        getContent();
    }

    @Override
    protected boolean hasQuery() {
        return true;
    }

    @Override
    protected String listQuery() {
        return "&type=POI";
    }
}
