package com.lorrivio.memoryjourney;

import android.app.Activity;

/**
 * The three journeys as the tests reach them: the menu button, the screen it opens, the record
 * key prefix, the card back, and the screen's own names for its music player and card values.
 */
enum Journey {
    ORIENT(R.id.orient, MainActivity.class, "O", R.drawable.backcard, "backgroundMusic", "cardValues"),
    AFRICA(R.id.africa, Main2Activity.class, "A", R.drawable.backcardafrica, "backgroundPlayer", "board"),
    SPACE(R.id.space, Main3Activity.class, "S", R.drawable.backcardspace, "music", "cardValues");

    final int menuButton;
    final Class<? extends Activity> screen;
    final String recordPrefix;
    final int cardBack;
    final String musicField;
    final String valuesField;

    Journey(int menuButton, Class<? extends Activity> screen, String recordPrefix, int cardBack,
            String musicField, String valuesField) {
        this.menuButton = menuButton;
        this.screen = screen;
        this.recordPrefix = recordPrefix;
        this.cardBack = cardBack;
        this.musicField = musicField;
        this.valuesField = valuesField;
    }
}
