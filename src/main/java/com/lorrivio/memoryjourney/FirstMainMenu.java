/*
 * Shows the journey menu and ties each of its three buttons to one game screen. openOnClick gives
 * a button a listener that starts the chosen activity class with an explicit Intent, so each click
 * opens a new screen on top of the menu.
 */
package com.lorrivio.memoryjourney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The app's start: one button for each journey.
 */
public class FirstMainMenu extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_main_menu);
        openOnClick(R.id.orient, MainActivity.class);
        openOnClick(R.id.africa, Main2Activity.class);
        openOnClick(R.id.space, Main3Activity.class);
    }

    /**
     * The journey class is final so the anonymous listener can capture it, and each call builds
     * its own listener.
     */
    private void openOnClick(int buttonId, final Class<? extends Activity> journey) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(FirstMainMenu.this, journey));
            }
        });
    }
}
