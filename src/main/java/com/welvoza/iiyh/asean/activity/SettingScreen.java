/*
 * Shows and edits three values kept in the private "IIYH" SharedPreferences file: the vibration
 * and sound flags and an integer radius. onCreate reads the stored values, loads them into the
 * controls, and then attaches listeners that write every change straight back with commit. It also
 * shows the installed version and opens DetailWeb for two fixed pages.
 */
package com.welvoza.iiyh.asean.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvoza.aiyh.R;

public class SettingScreen extends AppCompatActivity {
    SharedPreferences prefs;
    /**
     * A snapshot taken at start-up only. The listeners write to prefs directly and never update
     * these fields.
     */
    boolean isSound,isVibrate;
    RelativeLayout button_about,button_term;
    ToggleButton vibrateButton,soundButton;
    int scanRadius;
    private SeekBar radiusControl = null;
    TextView seekText;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        prefs = getSharedPreferences("IIYH", MODE_PRIVATE);
        // Missing keys fall back to defaults: both flags true and a radius of 5.
        isVibrate = prefs.getBoolean("vibration", true);
        isSound = prefs.getBoolean("sound", true);

        scanRadius=prefs.getInt("radius",5);

        button_about = (RelativeLayout)findViewById(R.id.about_button);
        button_term = (RelativeLayout)findViewById(R.id.term_button);

        vibrateButton = (ToggleButton)findViewById(R.id.vibration_toggle_button);

        // The state is set before the listener is attached, so loading the stored value does not
        // trigger a write back.
        vibrateButton.setChecked(isVibrate);

        soundButton = (ToggleButton)findViewById(R.id.sound_toggle_button);

        soundButton.setChecked(isSound);

        vibrateButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if(isChecked){
                    editor.putBoolean("vibration", true);
                }else{
                    editor.putBoolean("vibration", false);
                }
                // commit writes synchronously on the UI thread. Its success result is ignored.
                editor.commit();
            }

        });

        soundButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if(isChecked){
                    editor.putBoolean("sound", true);
                }else{
                    editor.putBoolean("sound", false);
                }
                editor.commit();
            }

        });

        radiusControl = (SeekBar) findViewById(R.id.radius_seekbar);
        seekText = (TextView) findViewById(R.id.seek_text);

        versionText = (TextView) findViewById(R.id.version_text);

        // The stored radius is shown as a fraction of the bar's maximum. For example, with a
        // maximum of 10 the label reads "(5/10)".
        radiusControl.setProgress(scanRadius);

        String textValue = "(" + String.valueOf(scanRadius) + "/" + radiusControl.getMax() + ")";
        seekText.setText(textValue);

        radiusControl.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener()
                {
                    // Starts at the stored radius, so releasing the thumb without moving it saves
                    // the same value again.
                    int progressChanged = scanRadius;

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                        progressChanged = progress;
                        String textValue =  "(" + String.valueOf(progressChanged) + "/" + radiusControl.getMax() +")" ;
                        seekText.setText(textValue);

                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The radius is saved only when the thumb is released, not on every step while
                    // dragging.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        String textValue =  "(" + String.valueOf(progressChanged) + "/" + radiusControl.getMax() +")" ;
                        seekText.setText(textValue);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("radius",progressChanged);
                        editor.commit();

                    }
                });

        // Shows the version as "name (code)", for example "1.2 (12)". If the lookup fails, the
        // label keeps whatever the layout gave it.
        PackageManager  manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            String vers=info.versionName+" ("+info.versionCode+")";

            versionText.setText(vers);
        } catch (Exception e) {

        }

        // Each of these two rows opens DetailWeb with a fixed URL and title passed as extras.
        button_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent SubIntent = new Intent(SettingScreen.this, DetailWeb.class);
                Bundle b = new Bundle();
                b.putString("URL","http://www.content-host.example/term/");
                b.putString("title","Indonesia In Your Hand");
                SubIntent.putExtras(b);
                startActivity(SubIntent);

            }
        });

        button_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent SubIntent = new Intent(SettingScreen.this, DetailWeb.class);
                Bundle b = new Bundle();
                b.putString("URL","http://www.content-host.example");
                b.putString("title","Indonesia In Your Hand");
                SubIntent.putExtras(b);
                startActivity(SubIntent);

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
