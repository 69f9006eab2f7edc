package com.company.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavio.matrcore.Core;
import com.calsavio.matrcore.StandaloneManager;
import com.calsavio.matrutil.ForegroundStandalone;
import com.calsavio.matrutil.ILifecycle;

/**
 * Starts the program as a dedicated app: the core downloads the app model from the model server
 * (or reuses the stored one) and opens its main screen. The app's coming to the foreground and
 * leaving it run the application's onResume and onEnterBackground rules.
 */
public class MainActivity extends AppCompatActivity implements ILifecycle {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate, before this activity's onStart, so its start is counted and reported
        // as coming to the foreground.
        ForegroundStandalone.init(getApplication(), new ForegroundStandalone.Listener() {
            @Override
            public void onBecameForeground() {
                StandaloneManager.onResume();
            }

            @Override
            public void onBecameBackground() {
                StandaloneManager.onEnterBackground();
            }
        });
        // The core opens the model's screens; this activity is passed as the ILifecycle that
        // closeApp is called on.
        new Core().initAsStandaloneMode(getApplicationContext(), this);
    }

    /**
     * Called when the app closes itself.
     */
    @Override
    public void closeApp() {
        // Finishes only this activity.
        finish();
    }
}
