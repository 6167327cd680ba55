/*
 * Runs a card-matching memory game on one screen. A spinner picks one of six board sizes,
 * startLevel builds a grid of card-back buttons and deals pairs into cardValues, and each click
 * flips a card through CardClickListener. When a second distinct card is flipped, a Timer task
 * posts a message to FlipHandler, which on the main thread hides a matched pair or turns a
 * mismatch face down, then clears both selections. Once no pairs remain it swaps in a win screen,
 * keeps the lowest try count per board size in default shared preferences, and offers replay, the
 * next size or the menu. firstCard, secondCard and inputEnabled are shared by the UI and timer
 * threads under the static lock, and music and effects follow the activity lifecycle.
 */
package com.lorrivio.memoryjourney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All game state lives in fields. The board size and the lock are static, so every instance of
 * this activity in the process shares them.
 */
public class Main3Activity extends Activity {

    private FirebaseAnalytics analytics;

    /**
     * Cleared when a second card is flipped and set again by the compare task. While it is false,
     * a click stops the click sound instead of playing one. Flipping itself is blocked by the
     * firstCard and secondCard check, not by this flag.
     */
    boolean inputEnabled = true;
    private Context context;
    private TableLayout board;
    private Drawable cardBack;
    private List<Drawable> cardImages;
    /**
     * Each value is a pair index from 0 to pairs-1 and is also the index into cardImages.
     * startLevel allocates it as [columns][rows].
     */
    private int[][] cardValues; //index: cardValues[X][Y]
    private FlipHandler flipHandler;
    /**
     * Runs compare tasks on its own non-daemon thread. startLevel and onDestroy cancel it.
     */
    private Timer flipTimer = new Timer(false);
    private CardClickListener cardClickListener;

    /**
     * First and second face-up cards of the current turn. When both are non-null a compare is
     * pending, and further flips are ignored until checkMatch clears them.
     */
    private PositionedButton firstCard;
    private PositionedButton secondCard;
    /**
     * Static board size, -1 until the first startLevel. The win-screen buttons read it to choose
     * which level to start.
     */
    private static int rows = -1;
    private static int columns = -1;
    /**
     * Guards firstCard, secondCard and inputEnabled, which both the main thread and the flip
     * timer's thread touch.
     */
    private static Object lock = new Object();

    /**
     * Pairs still on the board. startLevel sets it to rows*columns/2, each match decrements it,
     * and reaching 0 ends the level.
     */
    int pairsLeft = 0;
    /**
     * Best try counts per board size, named columns by rows. A value of 0 means no record is
     * stored, because loadRecords uses 0 as the default.
     */
    int bestScore4x4 = 0;
    int bestScore4x5 = 0;
    int bestScore4x6 = 0;
    int bestScore4x7 = 0;
    int bestScore5x6 = 0;
    int bestScore5x8 = 0;

    SoundPool soundPool;
    int clickSoundId;
    /**
     * Stream of the last click sound, kept so that a click during a pending compare can stop it.
     */
    int clickStreamId;
    int newGameSoundId;
    int finishSoundId;
    MediaPlayer music;
    /**
     * Playback position saved in onPause and restored with seekTo in onResume.
     */
    int musicPosition;

    AudioManager audioManager;
    float currentVolume;
    float maxVolume;
    float volumeRatio;
    float halfVolumeRatio;

    private Toast toast;
    /**
     * Time the exit hint was last shown, used for the 4-second double-press window.
     */
    private long lastBackPressTime = 0;

    /**
     * Number of second-card flips in the current level. A lower count wins when records are
     * compared.
     */
    int tries;
    /**
     * Effect volume, set in onCreate to 1 - log(40)/log(100), about 0.2.
     */
    float effectVolume;

    @Override
    public void onBackPressed() {
        // Below KitKat, a first back press only shows a hint toast, and default back handling runs
        // only if back is pressed again within 4000 ms. From KitKat on, back passes straight
        // through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_menu,
                        (ViewGroup) findViewById(R.id.toast_layout_root));

                TextView text = (TextView) layout.findViewById(R.id.text);
                Typeface type = Typeface.createFromAsset(getAssets(), "menu.otf");
                text.setTypeface(type);

                toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);

                text.setText("Press back again for menu");
                toast.show();
                // The hint is cancelled after 1500 ms, whatever its set duration.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1500);


                // Stamped only when the hint is shown, so the window is measured from that first
                // press.
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                // The hint is cancelled so it does not stay over the next screen.
                if (toast != null) {
                    toast.cancel();
                }
                super.onBackPressed();
            }
        }
        else
        {
            if (toast != null) {
                toast.cancel();
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream, the stream the sound pool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Window features must be requested before setContentView, so the title and fullscreen
        // setup comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On KitKat and later the system bars are hidden with sticky immersive flags and
        // activity_main3 ends up as the content view. Earlier versions keep
        // activity_main3_immersive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setContentView(R.layout.activity_main3_immersive);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setContentView(R.layout.activity_main3);
        }else
        {
            setContentView(R.layout.activity_main3_immersive);
        }
        analytics=FirebaseAnalytics.getInstance(this);

        // Reads the six stored best scores into their fields.
        loadRecords();

        // A pool with one stream plays one effect at a time, so a new play can stop one still
        // sounding.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        newGameSoundId = soundPool.load(this, R.raw.newgamespace, 1);
        finishSoundId = soundPool.load(this, R.raw.finishspace, 1);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeRatio=currentVolume /maxVolume;
        halfVolumeRatio=(float) (currentVolume/maxVolume)/2;

        music = MediaPlayer.create(this, R.raw.backgroundsongspace);
        // 1 - log(10)/log(100) = 1 - 0.5 = 0.5, so the music plays at half the player's volume on
        // both channels.
        float halfvolume = (float) (1 - (Math.log(10) / Math.log(100)));
        effectVolume = (float) (1 - (Math.log(40) / Math.log(100)));
        music.setVolume(halfvolume, halfvolume);
        // The looping music keeps playing until onPause, and onResume restarts it from
        // musicPosition.
        music.setLooping(true);
        music.start();

        flipHandler = new FlipHandler();
        // Face images and the card back must be loaded before any level builds buttons, because
        // createCardButton and flipCard read them.
        loadCardImages();
        cardBack = getResources().getDrawable(R.drawable.backcardspace);
        cardClickListener = new CardClickListener();
        board = (TableLayout) findViewById(R.id.TableLayout01);
        // Rows and buttons are created with this context. startLevel keeps using it after the
        // content view is replaced.
        context = findViewById(R.id.TableLayout01).getContext();

        // SPINNER
        Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
        // Spinner items come from R.array.type. The item positions are mapped to board sizes in
        // the listener.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.type, R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                ((Spinner) findViewById(R.id.Spinner01))
                        .setSelection(0);
                // The selection is reset to item 0 first, and position 0 matches no case, so the
                // reset itself starts nothing. Positions 1 to 6 start boards in growing size, with
                // arguments given as columns then rows; for example, position 2 gives 4 columns by
                // 5 rows.
                switch (position) {
                    case 1:
                        startLevel(4, 4);
                        break;
                    case 2:
                        startLevel(4, 5);
                        break;
                    case 3:
                        startLevel(4, 6);
                        break;
                    case 4:
                        startLevel(4, 7);
                        break;
                    case 5:
                        startLevel(5, 6);
                        break;
                    case 6:
                        startLevel(5, 8);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // autoPause pauses every active sound pool stream. The music position is read after
        // pausing so onResume can continue from it.
        if(soundPool != null) {
            soundPool.autoPause();
        }
        if (music != null)
        {
            music.pause();
            musicPosition = music.getCurrentPosition();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);}

        soundPool.autoResume();

        // Resumes the music from the position saved in onPause.
        music.seekTo(musicPosition);
        music.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any compare task still scheduled, so none posts to
        // FlipHandler after teardown. The sound pool and player are released after that.
        flipTimer.cancel();
        soundPool.release();
        music.release();
    }

    /**
     * Rebuilds the whole screen for a board of the given columns and rows. It resets the layout
     * and spinner, stores the size in the static fields, lays out card-back buttons, drops any
     * pending compare, deals the cards, and shows the record or try count and a start toast. The
     * parameters shadow the static fields, hence the qualified Main3Activity.rows and columns
     * below.
     */
    private void startLevel(int columns, int rows) {

        // Replacing the content view discards the old spinner, so it is looked up and wired again
        // with the same mapping as in onCreate.
        setContentView(R.layout.activity_main3_immersive);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_main3);}


        // SPINNER
        Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.type, R.layout.spinner);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                ((Spinner) findViewById(R.id.Spinner01))
                        .setSelection(0);
                switch (position) {
                    case 1:
                        startLevel(4, 4);
                        break;
                    case 2:
                        startLevel(4, 5);
                        break;
                    case 3:
                        startLevel(4, 6);
                        break;
                    case 4:
                        startLevel(4, 7);
                        break;
                    case 5:
                        startLevel(5, 6);
                        break;
                    case 6:
                        startLevel(5, 8);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // The static size must be set before cardValues, rows and buttons are made, because
        // createRow, createCardButton and shuffleCards read it.
        Main3Activity.rows = rows;
        Main3Activity.columns = columns;

        loadRecords();

        // Half the card count; for example, 5 columns by 8 rows gives 40/2 = 20 pairs. All six
        // offered sizes have an even card count.
        pairsLeft = (Main3Activity.rows * Main3Activity.columns) / 2;
        cardValues = new int[Main3Activity.columns][Main3Activity.rows];
        // The grid is a fresh TableLayout placed inside TableRow01, whose old children, including
        // any previous grid, are removed first.
        TableRow tableRow = (TableRow) findViewById(R.id.TableRow01);
        tableRow.removeAllViews();
        board = new TableLayout(context);
        board.setShrinkAllColumns(true);
        tableRow.addView(board);
        DisplayMetrics metrics = new DisplayMetrics();
        Main3Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        for (int y = 0; y < Main3Activity.rows; y++)
        {
            TableRow row = createRow(y);
            // Each row gets a minimum width of half the screen height, or the full screen width on
            // the two five-column boards.
            row.setMinimumWidth(metrics.heightPixels / 2);
            if ((Main3Activity.rows == 6 && Main3Activity.columns == 5) || (Main3Activity.rows == 8 && Main3Activity.columns == 5)) {
                row.setMinimumWidth(metrics.widthPixels);
            }
            board.addView(row);
        }

        // Cards still open on the old grid are dropped with their pending compare.
        flipTimer.cancel();
        // A cancelled Timer accepts no new tasks, so a new one is needed for this level's
        // compares.
        flipTimer = new Timer(false);
        // Also removes a compare message already posted for the old grid, so it does not reach
        // checkMatch after both cards are cleared below.
        flipHandler.removeMessages(0);
        firstCard = null;
        secondCard = null;
        inputEnabled = true;
        // Dealing needs cardValues allocated and the static size set, both done above.
        shuffleCards();

        // tries is 0 here, so each branch shows the stored record when there is one, and otherwise
        // Tries: 0. The branch is chosen by rows and columns; for example, 4 columns by 5 rows
        // uses bestScore4x5.
        tries = 0;
        if (Main3Activity.rows == 4 && Main3Activity.columns == 4) {
            if (tries == 0 && bestScore4x4 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore4x4);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }

        if (Main3Activity.rows == 5 && Main3Activity.columns == 4) {
            if (tries == 0 && bestScore4x5 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore4x5);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }

        if (Main3Activity.rows == 6 && Main3Activity.columns == 4) {
            if (tries == 0 && bestScore4x6 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore4x6);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }

        if (Main3Activity.rows == 7 && Main3Activity.columns == 4) {
            if (tries == 0 && bestScore4x7 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore4x7);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }

        if (Main3Activity.rows == 6 && Main3Activity.columns == 5) {
            if (tries == 0 && bestScore5x6 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore5x6);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }

        if (Main3Activity.rows == 8 && Main3Activity.columns == 5) {
            if (tries == 0 && bestScore5x8 > 0) {
                ((TextView) findViewById(R.id.Tries)).setText("Record: " + bestScore5x8);
            } else {
                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
            }
        }
        // Plays the new-game sound at the start of each level.
        soundPool.play(newGameSoundId, maxVolume, maxVolume, 1, 0, 1);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastspace,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        Typeface type = Typeface.createFromAsset(getAssets(), "hansolov3.ttf");
        text.setTypeface(type);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);


        // The largest board, 5 columns by 8 rows, gets its own start message. Both toasts are
        // cancelled after 1500 ms.
        if (Main3Activity.rows == 8 && Main3Activity.columns == 5) {
            text.setText("Master level begin!");
            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1500);
        } else {
            text.setText("Level begin!");
            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1500);
        }
    }

    /**
     * Builds row y as a centred row with one card button per column, x from 0 to columns-1.
     */
    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);
        for (int x = 0; x < Main3Activity.columns; x++) {
            row.addView(createCardButton(x, y));
        }
        return row;
    }

    /**
     * Creates a face-down card button sized from the screen width and tagged with its grid
     * position. The minimum height is (widthPixels/11)*2 - 6 in integer math; for example, a width
     * of 1080 gives 98*2 - 6 = 190.
     */
    private View createCardButton(int x, int y) {
        Button button = new Button(context);
        DisplayMetrics metrics = new DisplayMetrics();
        Main3Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        button.setMinimumHeight(((metrics.widthPixels) / 11) * 2 - 6);

        button.setBackgroundDrawable(cardBack);
        // The id encodes the card position as 100 * x + y.
        button.setId(100 * x + y);
        // All buttons share one listener, which recovers x and y from the id.
        button.setOnClickListener(cardClickListener);
        return button;
    }

    /**
     * Handles every card click. It plays or stops the click sound, then under the lock flips the
     * card unless a compare is already pending.
     */
    class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        // Dismisses the current toast, such as the level-start message, as soon as a card is
        // touched.
        toast.cancel();

        if (inputEnabled)
        {
        clickStreamId = soundPool.play(clickSoundId, effectVolume, effectVolume, 1, 0, 1);
        }
        // While a compare is pending no click sound starts, and the last one, from the second
        // card, is stopped.
        if (!inputEnabled)
        {
        soundPool.stop(clickStreamId);
        }
        synchronized (lock) {
        // Ignore clicks while two flipped cards are waiting to be compared.
        if (firstCard == null || secondCard == null) {
        // Decodes the id set in createCardButton; for example, 203 gives x = 2 and y = 3.
        int id = v.getId();
        int x = id / 100;
        int y = id % 100;
        flipCard((Button) v, x, y);
        }
        }
        }

        /**
         * Shows the card's face and records it as the first or second card of the turn. Clicking
         * the first card again only redraws its face. A distinct second card counts a try,
         * disables input and schedules compareTask, with a delay that depends on whether the two
         * values match.
         */
        private void flipCard(Button button, int x, int y) {
        button.setBackground(cardImages.get(cardValues[x][y]));
        if (firstCard == null) {
        firstCard = new PositionedButton(button, x, y);
        } else {
        if (firstCard.xPosition != x || firstCard.yPosition != y) {

        secondCard = new PositionedButton(button, x, y);
        tries++;
        ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
        inputEnabled = false;
        // Runs on the timer thread. It only posts message 0, so checkMatch runs on FlipHandler's
        // thread, the main thread that created it in onCreate, and then it re-enables input.
        TimerTask compareTask = new TimerTask() {
        @Override
        public void run() {
        try {
        synchronized (lock) {

        flipHandler.sendEmptyMessage(0);

        inputEnabled = true;}}
        catch (Exception e) {}}};

        // Above KitKat, a matched pair is hidden at once and compared after 570 ms. On KitKat and
        // below, a match waits 860 - 290 = 570 ms with both faces showing, and a mismatch stays
        // face up for 860 ms before turning back.
        if (cardValues[secondCard.xPosition][secondCard.yPosition] == cardValues[firstCard.xPosition][firstCard.yPosition] && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {firstCard.button.setVisibility(View.INVISIBLE);
        secondCard.button.setVisibility(View.INVISIBLE);
        flipTimer.schedule(compareTask, 570);}
        else if (cardValues[secondCard.xPosition][secondCard.yPosition] == cardValues[firstCard.xPosition][firstCard.yPosition])
        {
        flipTimer.schedule(compareTask, 860-290);}
        else {
        flipTimer.schedule(compareTask, 860);}
        }}}}

    /**
     * Receives the compare message on the main thread, where views may be changed, and evaluates
     * the turn under the shared lock.
     */
    class FlipHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                checkMatch();
            }
        }

        /**
         * Compares the two face-up cards. A match hides both and decrements pairsLeft; a mismatch
         * turns both face down. Both selections are cleared at the end, which reopens flipping, so
         * it requires firstCard and secondCard to be set.
         */
        public void checkMatch() {

            if (cardValues[secondCard.xPosition][secondCard.yPosition] == cardValues[firstCard.xPosition][firstCard.yPosition]) {

                firstCard.button.setVisibility(View.INVISIBLE);
                secondCard.button.setVisibility(View.INVISIBLE);

                // Matching the last pair replaces the board with the win screen.
                pairsLeft--;
                if (pairsLeft <= 0) {

                    // From here the card buttons are gone, and the views looked up below belong to
                    // the win layout.
                    setContentView(R.layout.winspace);

                    // Reloads the stored records so the comparisons below use current values.
                    loadRecords();

                    soundPool.play(finishSoundId, maxVolume, maxVolume, 1, 0, 1);
                    TextView textView = (TextView) findViewById(R.id.textView);
                    Typeface type = Typeface.createFromAsset(Main3Activity.this.getAssets(), "hansolov3.ttf");
                    textView.setTypeface(type);

                    // A stored 0 means this size has no record yet, so the first finish saves its
                    // try count as the record, and the reload makes the later comparison use that
                    // value.
                    if (rows == 4 && columns == 4 && bestScore4x4 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S4x4", tries);
                        editor.apply();

                        loadRecords();
                    }

                    if (rows == 5 && columns == 4 && bestScore4x5 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S4x5", tries);
                        editor.apply();

                        loadRecords();
                    }

                    if (rows == 6 && columns == 4 && bestScore4x6 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S4x6", tries);
                        editor.apply();

                        loadRecords();
                    }

                    if (rows == 7 && columns == 4 && bestScore4x7 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S4x7", tries);
                        editor.apply();

                        loadRecords();
                    }

                    if (rows == 6 && columns == 5 && bestScore5x6 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S5x6", tries);
                        editor.apply();

                        loadRecords();
                    }

                    if (rows == 8 && columns == 5 && bestScore5x8 == 0) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                        Editor editor = preferences.edit();
                        editor.putInt("S5x8", tries);
                        editor.apply();

                        loadRecords();
                    }

                    // Only strictly fewer tries beat a record; for example, 12 tries against a
                    // stored 14 saves 12 and shows New record!. Equal or higher tries keep the
                    // stored value.
                    if (rows == 4 && columns == 4) {
                        if ((tries < bestScore4x4)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S4x4", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Level is finished! (" + tries + ")");
                        }
                    }

                    if (rows == 5 && columns == 4) {
                        if ((tries < bestScore4x5)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S4x5", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Level is finished! (" + tries + ")");
                        }
                    }

                    if (rows == 6 && columns == 4) {
                        if ((tries < bestScore4x6)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S4x6", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Level is finished! (" + tries + ")");
                        }
                    }

                    if (rows == 7 && columns == 4) {
                        if ((tries < bestScore4x7)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S4x7", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Level is finished! (" + tries + ")");
                        }
                    }

                    if (rows == 6 && columns == 5) {
                        if ((tries < bestScore5x6)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S5x6", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Level is finished! (" + tries + ")");
                        }
                    }

                    // The master board shows its own finish message.
                    if (rows == 8 && columns == 5) {
                        if ((tries < bestScore5x8)) {
                            textView.setText("New record! (" + tries + ")");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main3Activity.this);
                            Editor editor = preferences.edit();
                            editor.putInt("S5x8", tries);
                            editor.apply();

                            loadRecords();
                        } else {
                            textView.setText("Master level is finished! (" + tries + ")");
                        }
                    }

                    Button replay = (Button) findViewById(R.id.btn1);
                    replay.setTypeface(type);
                    Button next = (Button) findViewById(R.id.btn2);
                    next.setTypeface(type);
                    // The largest board has no next level, so its Next button is hidden.
                    if (rows == 8 && columns == 5) {
                        next.setVisibility(View.INVISIBLE);
                    }
                    Button menu = (Button) findViewById(R.id.btn3);
                    menu.setTypeface(type);
                    // Starts FirstMainMenu without finishing this activity.
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mainIntent = new Intent(Main3Activity.this, FirstMainMenu.class);
                            Main3Activity.this.startActivity(mainIntent);
                        }
                    });

                    // Replay restarts the current static size, and startLevel replaces the win
                    // layout with a new board.
                    replay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLevel(columns, rows);
                        }
                    });

                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Next follows the order 4x4, 4x5, 4x6, 4x7, 5x6, 5x8 as columns by
                            // rows. For example, from 4 columns by 7 rows it starts 5 columns by 6
                            // rows.
                            if (rows == 4 && columns == 4) {
                                startLevel(columns, rows + 1);
                            } else if (rows == 5 && columns == 4) {
                                startLevel(columns, rows + 1);
                            } else if (rows == 6 && columns == 4) {
                                startLevel(columns, rows + 1);
                            } else if (rows == 7 && columns == 4) {
                                startLevel(columns + 1, rows - 1);
                            } else if (rows == 6 && columns == 5) {
                                startLevel(columns, rows + 2);
                            } else if (rows == 8 && columns == 5) {
                            }
                        }
                    });
                }
            } else {
                // A mismatch turns both cards face down again.
                secondCard.button.setBackgroundDrawable(cardBack);
                firstCard.button.setBackgroundDrawable(cardBack);
            }
            // Clearing both cards is what lets CardClickListener accept flips again.
            firstCard = null;
            secondCard = null;
        }
    }

    /**
     * Loads 20 face images in order, and a card with value v shows cardImages.get(v). The largest
     * board has 40 cards and uses exactly values 0 to 19.
     */
    private void loadCardImages() {
        cardImages = new ArrayList<Drawable>();
        cardImages.add(getResources().getDrawable(R.drawable.space1));
        cardImages.add(getResources().getDrawable(R.drawable.space2));
        cardImages.add(getResources().getDrawable(R.drawable.space3));
        cardImages.add(getResources().getDrawable(R.drawable.space4));
        cardImages.add(getResources().getDrawable(R.drawable.space5));
        cardImages.add(getResources().getDrawable(R.drawable.space6));
        cardImages.add(getResources().getDrawable(R.drawable.space7));
        cardImages.add(getResources().getDrawable(R.drawable.space8));
        cardImages.add(getResources().getDrawable(R.drawable.space9));
        cardImages.add(getResources().getDrawable(R.drawable.space10));
        cardImages.add(getResources().getDrawable(R.drawable.space11));
        cardImages.add(getResources().getDrawable(R.drawable.space12));
        cardImages.add(getResources().getDrawable(R.drawable.space13));
        cardImages.add(getResources().getDrawable(R.drawable.space14));
        cardImages.add(getResources().getDrawable(R.drawable.space15));
        cardImages.add(getResources().getDrawable(R.drawable.space16));
        cardImages.add(getResources().getDrawable(R.drawable.space17));
        cardImages.add(getResources().getDrawable(R.drawable.space18));
        cardImages.add(getResources().getDrawable(R.drawable.space19));
        cardImages.add(getResources().getDrawable(R.drawable.space20));
    }

    /**
     * Deals each pair value to exactly two cells. Positions 0 to max-1 are shuffled; then, from
     * the last cell to the first, each cell removes a random remaining position and gets that
     * position mod max/2. Each position is used once, so values 0 to max/2-1 each appear twice;
     * for example, on 4x4 (max 16), positions 3 and 11 both give value 3.
     */
    private void shuffleCards() {
        try {
            int max = Main3Activity.rows * Main3Activity.columns;
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < max; i++) {
                list.add(i);
            }
            Collections.shuffle(list);
            Random rand = new Random();
            for (int i = max - 1; i >= 0; i--) {
                int r;
                // nextInt(i) picks from 0 to i-1 while i+1 entries remain, and nextInt(0) is not
                // allowed, so the last pick takes index 0.
                if (i > 0) {
                    r = rand.nextInt(i);
                } else {
                    r = 0;
                }
                int pos = list.remove(r);
                // Cells are filled row by row, with x = i % columns and y = i / columns; for
                // example, with 4 columns, i = 9 is x 1, y 2.
                int x = i % Main3Activity.columns;
                int y = i / Main3Activity.columns;
                cardValues[x][y] = pos % (max / 2);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Reads the six per-size best scores from default shared preferences, using 0 where none is
     * stored. The keys name columns by rows, matching the fields.
     */
    private void loadRecords() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        bestScore4x4 = preferences.getInt("S4x4", 0);
        bestScore4x5 = preferences.getInt("S4x5", 0);
        bestScore4x6 = preferences.getInt("S4x6", 0);
        bestScore4x7 = preferences.getInt("S4x7", 0);
        bestScore5x6 = preferences.getInt("S5x6", 0);
        bestScore5x8 = preferences.getInt("S5x8", 0);
    }
}
