/*
 * Lists content near the location kept in the "IIYH" preferences. nearQuery builds the location
 * part of the list request. The screen loads only when that part exists, and otherwise shows a
 * no-location toast.
 */
package com.welvoza.iiyh.asean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.items.ContentItem;

import java.util.Locale;

/** The content within the scan radius of the last known location, nearest first. */
public class NearMeScreen extends SearchResultsScreen {

    /** "&lat=..&lng=..&r=.." for the list service, or null while no location is kept. */
    public static String nearQuery(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IIYH", MODE_PRIVATE);
        if (!prefs.contains("lat")) {
            return null;
        }
        // Example: a kept lat of -6.2 and lng of 106.8, with no "radius" saved, give
        // "&lat=-6.2&lng=106.8&r=5"; the coordinates are read as the floats stored.
        return "&lat=" + prefs.getFloat("lat", 0) + "&lng=" + prefs.getFloat("lng", 0) + "&r=" + prefs.getInt("radius", 5);
    }

    @Override
    protected void handleIntent(Intent intent) {
        getSupportActionBar().setTitle("Near me");
        if (hasQuery()) {
            getContent();
        } else {
            Toast.makeText(getBaseContext(), R.string.no_location, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean hasQuery() {
        return nearQuery(this) != null;
    }

    @Override
    protected String listQuery() {
        return nearQuery(this);
    }

    @Override
    protected String describe(ContentItem item) {
        // Locale.US keeps a dot as the decimal separator, so a distance of 2.345 becomes "2.3 km
        // &middot; " followed by the short description.
        return String.format(Locale.US, "%.1f km &middot; %s", item.getDistance(), item.getShortDesc());
    }
}
