package com.talrino.mobile.olivegarden.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry: started from the launcher and by app links. It hands the link's action and data
 * on to {@link MainActivity} as the extras MainActivity reads ("keys.APP_LINK_ACTION",
 * "keys.APP_LINK_DATA") and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent main = new Intent(this, MainActivity.class);
        if (intent != null && intent.getDataString() != null) {
            main.putExtra("keys.APP_LINK_ACTION", intent.getAction());
            main.putExtra("keys.APP_LINK_DATA", intent.getDataString());
        }
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }
}
