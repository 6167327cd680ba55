/*
 * Test helper that starts the app from its launcher Intent, clicks one journey's menu button and
 * keeps the game screen it opened; the other methods read and drive that screen. The screens name
 * their fields differently, so music and card values are read by reflection using the names that
 * Journey supplies, and the board is found as the first child of TableRow01. registerMedia must
 * run before a GameScreen is built. A level must be chosen before rows, card, flip or pairs can
 * find cards. Each pair of flips is followed by awaitTurn.
 */
package com.lorrivio.memoryjourney;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app in Robolectric as a player would: from the launcher, through the menu, then
 * the spinner and card clicks.
 */
class GameScreen {
    final Journey journey;
    final ActivityController<? extends Activity> controller;
    final Activity activity;

    /** Robolectric's MediaPlayer loads no media: the host's part gives every sound a length. */
    static void registerMedia() {
        // Every data source reports a 60000 ms length and no preparation delay, so the screen's
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Starts the manifest's launcher activity. */
    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // start has already run the activity through setup, so the menu is resumed and its buttons
        // are wired.
        return start(intent).get();
    }

    /** Clicks a button and builds the activity that it started, as Android would. */
    static ActivityController<? extends Activity> follow(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each click is read
        // once.
        Intent started = shadowOf(from).getNextStartedActivity();
        // A button that starts nothing fails here with a message instead of a NullPointerException
        // inside start.
        assertTrue("nothing started", started != null);
        return start(started);
    }

    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // Both the launcher Intent and the menu's explicit Intents name a component, so the
            // class can be loaded from it; asSubclass rejects anything that is not an Activity.
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the activity visible, so the screen's
            // onCreate and music start before this returns.
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    GameScreen(Journey journey) {
        this.journey = journey;
        // The menu activity is used only to follow the button; only the game screen's controller
        // is kept.
        this.controller = follow(launch(), journey.menuButton);
        this.activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void choose(int position) {
        ((Spinner) activity.findViewById(R.id.Spinner01)).setSelection(position);
        // The spinner's selection callback comes through the main looper, so idling lets the board
        // be dealt before choose returns.
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    MediaPlayer music() {
        // Each journey's screen stores its player under its own field name, which Journey
        // supplies.
        return ReflectionHelpers.getField(activity, journey.musicField);
    }

    int[][] values() {
        return ReflectionHelpers.getField(activity, journey.valuesField);
    }

    /** The board's rows, or none before a level is chosen. */
    List<TableRow> rows() {
        List<TableRow> rows = new ArrayList<>();
        TableRow holder = activity.findViewById(R.id.TableRow01);
        // An empty holder means no level has been chosen yet, so an empty list is returned.
        if (holder.getChildCount() > 0) {
            TableLayout board = (TableLayout) holder.getChildAt(0);
            // Rows are indexed by y and the buttons within a row by x, which is why card reads
            // rows().get(y) and then getChildAt(x).
            for (int y = 0; y < board.getChildCount(); y++) {
                rows.add((TableRow) board.getChildAt(y));
            }
        }
        return rows;
    }

    Button card(int x, int y) {
        return (Button) rows().get(y).getChildAt(x);
    }

    int shownResource(int x, int y) {
        // This gives the resource id the background was loaded from; tests compare it with
        // journey.cardBack to tell whether a card is face down.
        return shadowOf(card(x, y).getBackground()).getCreatedFromResId();
    }

    void flip(int x, int y) {
        card(x, y).performClick();
    }

    /** Waits for the flip timer to hand the open pair to the screen's Handler, then runs it. */
    void awaitTurn() throws InterruptedException {
        // This gives up after 5 seconds, polling every 20 ms until the screen sets inputEnabled
        // again.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(Boolean) ReflectionHelpers.getField(activity, "inputEnabled")) {
            assertTrue("the flip timer never fired", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // The Handler's message waits on the paused main looper until this idle runs it and the
        // open cards are turned back or hidden.
        idle();
    }

    /** The two cells of each card value, as {x, y}, in value order. */
    List<int[][]> pairs() {
        int[][] values = values();
        Map<Integer, List<int[]>> cells = new LinkedHashMap<>();
        for (int x = 0; x < values.length; x++) {
            for (int y = 0; y < values[x].length; y++) {
                // The LinkedHashMap keeps values in the order they are first met in a scan that
                // goes column by column, then row by row.
                cells.computeIfAbsent(values[x][y], v -> new ArrayList<>()).add(new int[] {x, y});
            }
        }
        List<int[][]> pairs = new ArrayList<>();
        for (List<int[]> two : cells.values()) {
            // When each value appears twice, as the deal test checks, each entry becomes {{x, y},
            // {x, y}}.
            pairs.add(two.toArray(new int[0][]));
        }
        return pairs;
    }

    /** Clears the board, first spending `misses` tries on two cards that differ. */
    void playToWin(int misses) throws InterruptedException {
        List<int[][]> pairs = pairs();
        // Each miss flips the first cell of pair 0 and the first cell of pair 1, whose values
        // differ, so it adds one try; on 4x4, playToWin(1) makes 1 + 8 = 9 tries.
        for (int i = 0; i < misses; i++) {
            flip(pairs.get(0)[0][0], pairs.get(0)[0][1]);
            flip(pairs.get(1)[0][0], pairs.get(1)[0][1]);
            awaitTurn();
        }
        // One flip pair per value clears the board in exactly as many tries as there are pairs.
        for (int[][] pair : pairs) {
            flip(pair[0][0], pair[0][1]);
            flip(pair[1][0], pair[1][1]);
            awaitTurn();
        }
    }

    int record(String size) {
        // The key is the journey prefix plus the size, such as "O4x4"; a missing record reads as
        // 0.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(journey.recordPrefix + size, 0);
    }

    void storeRecord(String size, int tries) {
        // commit writes at once, so the screen sees the record the next time the size is dealt.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(journey.recordPrefix + size, tries).commit();
    }
}
