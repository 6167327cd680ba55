package com.lorrivio.memoryjourney;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from the manifest's launcher activity and opens each journey from its menu
 * button (README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void registerMedia() {
        GameScreen.registerMedia();
    }

    @Test
    public void launcherIsTheMenuAndItsButtonsOpenTheJourneys() {
        Activity menu = GameScreen.launch();
        assertEquals(FirstMainMenu.class, menu.getClass());
        String[] words = {"Orient", "Africa", "Space"};
        for (Journey journey : Journey.values()) {
            assertEquals(words[journey.ordinal()],
                    ((Button) menu.findViewById(journey.menuButton)).getText().toString());
            assertEquals(journey.screen, GameScreen.follow(menu, journey.menuButton).get().getClass());
        }
    }
}
