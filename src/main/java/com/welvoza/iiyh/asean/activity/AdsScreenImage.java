/*
 * Full-screen ad that downloads one image from the URL in the "imageUrl" extra and shows it. The
 * progress layout is hidden once the bitmap arrives. GetImage fetches the bitmap through
 * ImageManager on a background thread and sets it on the UI thread. The close button just finishes
 * the activity.
 */
package com.welvoza.iiyh.asean.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvoza.aiyh.R;
import com.welvoza.iiyh.asean.core.ImageManager;

public class AdsScreenImage extends Activity {

    ImageManager imanager;
    ImageButton close;
    ImageView adsImage;
    RelativeLayout progress;
    private int displayWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_image);

        imanager = new ImageManager(this);

        progress = (RelativeLayout) findViewById(R.id.progress_layout);
        adsImage = (ImageView) findViewById(R.id.image_ads);
		close = (ImageButton) findViewById(R.id.ads_close);
        // Any failure here, such as an intent without extras, is ignored; the screen then keeps
        // showing the progress layout until it is closed.
        try {
            String url = getIntent().getExtras().getString("imageUrl");
            new GetImage().execute(url);
        } catch (Exception e) {
        }
		
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
    }
	
    private class GetImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            return imanager.getBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap means the download gave nothing, so the progress layout stays visible.
            if (result != null) {
                adsImage.setImageBitmap(result);
                progress.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Caches the screen width in pixels after the first lookup; 0 means not yet measured.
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
