/*
 * Shows a transparent layout and immediately launches the QCAR Unity player activity, so the AR
 * view opens over this screen. This activity does nothing after starting the player.
 */
package com.welvoza.iiyh.asean.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvoza.aiyh.R;
import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;

/**
 * Start AR
 */
public class ARTransparentScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transparent);
        Intent AppIntent = new Intent(this, QCARPlayerNativeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the player activity be started in a task of its own rather
        // than being forced into this activity's task.
        AppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(AppIntent);
    }

}
