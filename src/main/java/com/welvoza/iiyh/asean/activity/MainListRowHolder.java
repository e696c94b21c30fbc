/*
 * Holds one list row's thumbnail, title and description views, found once when the row is created
 * so that later binds of a recycled row reuse them. A view is null if the layout lacks its id.
 */
package com.welvoza.iiyh.asean.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvoza.aiyh.R;

public class MainListRowHolder extends RecyclerView.ViewHolder {

    protected ImageView thumbnail;
    protected TextView title;
    protected TextView desc;

    public MainListRowHolder(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        this.title = (TextView) view.findViewById(R.id.title);
        this.desc = (TextView) view.findViewById(R.id.desc);
    }

}
