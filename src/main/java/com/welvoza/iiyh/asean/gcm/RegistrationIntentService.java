/*
 * Fetches the GCM token for the sender id held in resources and saves it. It runs on the
 * IntentService worker thread, where the blocking call is allowed. On IOException nothing is
 * written, and any earlier token stays.
 */
package com.welvoza.iiyh.asean.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.welvoza.aiyh.R;

import java.io.IOException;

/** Gets this install's GCM token and keeps it in the "IIYH" preferences under "gcm_token". */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            getSharedPreferences("IIYH", MODE_PRIVATE).edit().putString("gcm_token", token).apply();
        } catch (IOException e) {
        }
    }
}
