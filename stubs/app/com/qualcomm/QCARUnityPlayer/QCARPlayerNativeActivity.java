/*
 * Stand-in for the Unity/Vuforia AR player (a host program that is not rebuilt here).
 * It only shows on its screen what it stands in for.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows only a fixed line of text instead of running the Unity player.
 */
public class QCARPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("AR player stand-in: the Unity/Vuforia player is not part of this build.");
        setContentView(text);
    }
}
