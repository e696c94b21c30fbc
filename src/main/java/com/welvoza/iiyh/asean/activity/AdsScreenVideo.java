/*
 * Plays an ad video from the "url" extra in a window that is full width and as tall as its
 * content, with the "desc" extra shown as text below. Playback is requested at once. Both the end
 * of the video and the close button finish the activity. Media controls are attached from the
 * size-change callback, which is registered only once the player is prepared.
 */
package com.welvoza.iiyh.asean.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvoza.aiyh.R;

public class AdsScreenVideo extends Activity {

	ImageButton close;
	TextView desc;
	
	VideoView mVideoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_video);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Bundle bundle = getIntent().getExtras();
		
		close = (ImageButton) findViewById(R.id.ads_close);
		
		mVideoView = (VideoView) findViewById(R.id.video_ads);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	         @Override
	         public void onPrepared(MediaPlayer mp) {
	             // The controller is built only when the player reports video dimensions, so it
	             // anchors to a view that already has a size; a later size change builds and
	             // attaches a new controller.
	             mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
	                 @Override
	                 public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	                	 MediaController mc = new MediaController(AdsScreenVideo.this);
	                	 mVideoView.setMediaController(mc);
	                     mc.setAnchorView(mVideoView);
	                 }
	             });
	         }
	     });
		 
	     mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	         @Override
	         public void onCompletion(MediaPlayer mediaPlayer) {
	             finish();
	         }
	     });
	     
	     // bundle comes from getExtras() above and is used without a null check, so this screen
	     // expects to be started with extras.
	     String video_path = bundle.getString("url");
	        Uri uri = Uri.parse(video_path);
	        mVideoView.setVideoURI(uri);
	        mVideoView.requestFocus();
	        // VideoView accepts start() before preparation and begins playing as soon as the media
	        // is prepared.
	        mVideoView.start();
	        
		 String text_desc = bundle.getString("desc");
		 desc = (TextView) findViewById(R.id.video_text);
		 desc.setText(text_desc);
	     
		
		
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
}
