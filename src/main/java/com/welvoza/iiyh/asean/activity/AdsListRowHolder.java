/*
 * Keeps the image, title and text views of one ad row, looked up once when the holder is built, so
 * an adapter can bind ad data to the row without searching the view tree again.
 */
package com.welvoza.iiyh.asean.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvoza.aiyh.R;

public class AdsListRowHolder extends RecyclerView.ViewHolder {

    protected ImageView adsImage;
    protected TextView title;
    protected TextView desc;

    public AdsListRowHolder(View view) {
        super(view);
        this.adsImage = (ImageView) view.findViewById(R.id.ads_image);
        this.title = (TextView) view.findViewById(R.id.sponsor_title);
        // The desc field points at the sponsor button's text view, not at a separate description
        // view.
        this.desc = (TextView) view.findViewById(R.id.sponsor_button_text);

    }

}
