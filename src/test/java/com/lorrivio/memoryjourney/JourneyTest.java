/*
 * Runs every game-screen test once for each Journey, because the parameterized runner builds the
 * class once per entry from journeys(). Before each test, @Before registers media and opens a
 * fresh screen from the menu. Spinner position 0 means no level, and positions 1 to 6 map to
 * SIZES[position - 1]. The tests check in turn the opening state, the deal, how tries are counted,
 * the stored records, moving through the levels, the back key and the music across a pause.
 */
package com.lorrivio.memoryjourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Each job of a game screen, run in every journey from the menu as a player would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class JourneyTest {
    /**
     * Each size reads as columns, then rows, as single digits.
     */
    private static final String[] SIZES = {"4x4", "4x5", "4x6", "4x7", "5x6", "5x8"};

    @Parameters(name = "{0}")
    public static List<Object[]> journeys() {
        // Each row holds the one constructor argument, and "{0}" names each run after its journey.
        return Arrays.asList(new Object[][] {{Journey.ORIENT}, {Journey.AFRICA}, {Journey.SPACE}});
    }

    private final Journey journey;
    private GameScreen screen;

    public JourneyTest(Journey journey) {
        this.journey = journey;
    }

    private static int columns(int level) {
        // Subtracting '0' turns a digit character into its number; for "5x8", columns is 5 and
        // rows reads charAt(2) as 8.
        return SIZES[level].charAt(0) - '0';
    }

    private static int rows(int level) {
        return SIZES[level].charAt(2) - '0';
    }

    private void assertBoard(int level) {
        assertEquals(rows(level), screen.rows().size());
        for (TableRow row : screen.rows()) {
            assertEquals(columns(level), row.getChildCount());
        }
    }

    @Before
    public void open() {
        // Media info must be in place before the screen builds its player.
        GameScreen.registerMedia();
        screen = new GameScreen(journey);
    }

    @Test
    public void opensWithLevelSpinnerTriesLabelAndMusic() {
        Spinner spinner = screen.activity.findViewById(R.id.Spinner01);
        // There are seven entries: a first entry with no level, then the six sizes, so "4x4" is at
        // position 1.
        assertEquals(7, spinner.getCount());
        assertEquals("4x4", spinner.getItemAtPosition(1).toString());
        // The tries label stays empty until a level is dealt.
        assertEquals("", screen.text(R.id.Tries));
        assertTrue(screen.music().isPlaying());
    }

    @Test
    public void eachLevelDealsEveryFaceOnTwoFaceDownCards() {
        screen.choose(0);
        // Position 0 deals no board, so the holder has no children.
        assertTrue(screen.rows().isEmpty());

        for (int position = 1; position <= 6; position++) {
            screen.choose(position);
            int columns = columns(position - 1);
            int rows = rows(position - 1);
            assertBoard(position - 1);
            int[][] values = screen.values();
            // A board has columns * rows / 2 faces; on 4x5 that is 10, numbered 0 to 9, and an
            // out-of-range value would throw here.
            int[] count = new int[columns * rows / 2];
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    count[values[x][y]]++;
                    // values is indexed column first, matching shownResource(x, y).
                    assertEquals(journey.cardBack, screen.shownResource(x, y));
                }
            }
            for (int c : count) {
                assertEquals(2, c);
            }
            // Only position 6, the 5x8 board, gives the master toast; the text is read from the
            // toast's own view.
            assertEquals(position == 6 ? "Master level begin!" : "Level begin!",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText()
                            .toString());
            assertEquals("Tries: 0", screen.text(R.id.Tries));
        }

        // Once a record exists, dealing that size shows it in place of the try count.
        screen.storeRecord("4x6", 7);
        screen.choose(3);
        assertEquals("Record: 7", screen.text(R.id.Tries));
    }

    @Test
    public void twoDifferentCardsMakeOneTry() throws InterruptedException {
        screen.choose(1);
        List<int[][]> pairs = screen.pairs();
        int[] a = pairs.get(0)[0];
        int[] b = pairs.get(0)[1];
        int[] c = pairs.get(1)[0];

        screen.flip(a[0], a[1]);
        assertTrue(screen.shownResource(a[0], a[1]) != journey.cardBack);
        // Clicking the same open card again does not count a try.
        screen.flip(a[0], a[1]);
        assertEquals("Tries: 0", screen.text(R.id.Tries));

        screen.flip(c[0], c[1]);
        // The second distinct card completes a try at once, before the timer fires.
        assertEquals("Tries: 1", screen.text(R.id.Tries));
        screen.flip(b[0], b[1]);
        // While two cards are open, input is ignored, so b neither counts nor turns face up.
        assertEquals("a third card is ignored", "Tries: 1", screen.text(R.id.Tries));
        assertEquals(journey.cardBack, screen.shownResource(b[0], b[1]));
        // A mismatched pair is turned back face down but stays visible.
        screen.awaitTurn();
        assertEquals(journey.cardBack, screen.shownResource(a[0], a[1]));
        assertEquals(journey.cardBack, screen.shownResource(c[0], c[1]));
        assertEquals(View.VISIBLE, screen.card(a[0], a[1]).getVisibility());

        screen.flip(a[0], a[1]);
        // a and b share a value, so after the turn both are hidden; c then flips, which shows
        // input is taken again.
        screen.flip(b[0], b[1]);
        assertEquals("Tries: 2", screen.text(R.id.Tries));
        screen.awaitTurn();
        assertEquals(View.INVISIBLE, screen.card(a[0], a[1]).getVisibility());
        assertEquals(View.INVISIBLE, screen.card(b[0], b[1]).getVisibility());
        screen.flip(c[0], c[1]);
        assertTrue("the board takes cards again", screen.shownResource(c[0], c[1]) != journey.cardBack);

        // c is still open and d has a different value, so a mismatch turn is pending when the
        // level is dealt again.
        int[] d = pairs.get(2)[0];
        screen.flip(d[0], d[1]);
        screen.choose(1);
        screen.flip(0, 0);
        // Sleeping gives the old pair's timer time to fire, and the idle then runs its message,
        // which must not turn back the new board's card.
        Thread.sleep(1000);
        GameScreen.idle();
        assertTrue("the old pair's turn left the new board alone",
                screen.shownResource(0, 0) != journey.cardBack);
        assertEquals(View.VISIBLE, screen.card(0, 0).getVisibility());
    }

    @Test
    public void finishStoresTheFirstRecordAndOnlyABetterOne() throws InterruptedException {
        screen.choose(1);
        // With no misses on 4x4, the 8 pairs make 8 tries, and the first finish stores them as the
        // record.
        screen.playToWin(0);
        assertEquals("Level is finished! (8)", screen.text(R.id.textView));
        assertEquals(8, screen.record("4x4"));

        // btn1 deals the same size again, and its label now shows the stored record.
        screen.activity.findViewById(R.id.btn1).performClick();
        assertEquals("Record: 8", screen.text(R.id.Tries));
        // One miss makes 9 tries, which is worse, so the record stays 8.
        screen.playToWin(1);
        assertEquals("Level is finished! (9)", screen.text(R.id.textView));
        assertEquals(8, screen.record("4x4"));

        // With a stored 10, a clean 8-try game beats it, so the screen announces a new record and
        // stores 8.
        screen.storeRecord("4x4", 10);
        screen.activity.findViewById(R.id.btn1).performClick();
        screen.playToWin(0);
        assertEquals("New record! (8)", screen.text(R.id.textView));
        assertEquals(8, screen.record("4x4"));
    }

    @Test
    public void nextRunsThroughTheSizesToTheMasterLevelThenMenu() throws InterruptedException {
        screen.choose(1);
        for (int level = 0; level < 6; level++) {
            assertBoard(level);
            screen.playToWin(0);
            // A clean game takes one try per pair, from 8 on 4x4 to 20 on 5x8.
            int tries = columns(level) * rows(level) / 2;
            assertEquals(tries, screen.record(SIZES[level]));
            View next = screen.activity.findViewById(R.id.btn2);
            if (level < 5) {
                assertEquals("Level is finished! (" + tries + ")", screen.text(R.id.textView));
                assertEquals(View.VISIBLE, next.getVisibility());
                // btn2 deals the next size; it is hidden after the last size, where only the
                // master message shows.
                next.performClick();
            } else {
                assertEquals("Master level is finished! (20)", screen.text(R.id.textView));
                assertEquals(View.INVISIBLE, next.getVisibility());
            }
        }
        // btn3 starts the menu activity.
        assertEquals(FirstMainMenu.class, GameScreen.follow(screen.activity, R.id.btn3).get().getClass());
    }

    @Test
    public void backLeavesTheGameScreen() {
        screen.choose(1);
        // Both key-down and key-up are sent, since back is handled as a full key press.
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void pauseAndResumeGoOnWithTheMusicWhereItStopped() {
        MediaPlayer music = screen.music();
        // The shadow player's position moves with the main looper's clock, so three idle seconds
        // give it a nonzero position.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen.controller.pause();
        assertFalse(music.isPlaying());
        int stoppedAt = music.getCurrentPosition();
        assertTrue(stoppedAt > 0);

        // Five more seconds pass while paused; after resume the position must still equal
        // stoppedAt.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.controller.resume();
        assertTrue(music.isPlaying());
        assertEquals(stoppedAt, music.getCurrentPosition());
    }
}
