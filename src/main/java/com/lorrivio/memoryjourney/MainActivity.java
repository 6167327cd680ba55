/*
 * Runs a pair-matching card game in a single activity. A spinner picks one of six board sizes,
 * startLevel builds a grid of face-down buttons, and shuffleCards deals each pair index onto two
 * cells of cardValues. Clicks go through CardClickListener, which turns up at most two cards; a
 * Timer task then posts message 0 to TurnHandler, which on the main thread hides a matched pair or
 * turns a mismatched one back, and on the last pair shows the win layout and stores the lowest try
 * count per size in default SharedPreferences. The static lock guards firstTile and secondTile
 * between the UI thread and the Timer thread. Background music and a one-stream SoundPool are
 * paused in onPause, resumed in onResume and released in onDestroy.
 */
package com.lorrivio.memoryjourney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class MainActivity extends Activity {
    /**
     * Board height and width in cards, set by startLevel and read by row building, shuffling,
     * record lookup and the next-level button; both are -1 until a level starts. Being static,
     * they are shared by every instance of this activity in the process.
     */
    private static int rowCount = -1;
    private static int columnCount = -1;

    private Context context;
    private TableLayout board;
    /**
     * Pair index per cell, indexed [column][row]; each index from 0 to cards/2 - 1 occurs in
     * exactly two cells and selects the face image in cardDrawables.
     */
    private int[][] cardValues;
    private Drawable backCardDrawable;
    /**
     * Face images in pair-index order; pair index n shows cardDrawables.get(n), so the largest
     * board, 5 by 8 with 20 pairs, uses all twenty that loadCardDrawables adds.
     */
    private List<Drawable> cardDrawables;
    /**
     * Created in onCreate on the main thread, so its messages are handled there even when they are
     * sent from the Timer thread.
     */
    private TurnHandler turnHandler;
    /**
     * Runs the delayed end-of-turn tasks on its own non-daemon thread; startLevel and onDestroy
     * cancel it.
     */
    private Timer timer = new Timer(false);
    /**
     * Shared monitor: onClick and TurnHandler hold it while reading or changing firstTile and
     * secondTile, and the Timer task holds it while posting the turn message.
     */
    private static Object lock = new Object();
    /**
     * The first and second card turned up in the current turn, both null between turns; while both
     * are set, onClick ignores further cards until resolvePair clears them.
     */
    private PositionedButton firstTile;
    private PositionedButton secondTile;
    SoundPool soundPool;
    AudioManager audioManager;
    /**
     * Cleared when a second card turns up and set again by the Timer task; onClick uses it only to
     * choose between playing the click sound and stopping the last click.
     */
    boolean inputEnabled = true;
    int clickSoundId;
    /**
     * Stream of the most recent click, kept so that a click made while a turn is pending can stop
     * it.
     */
    int clickStreamId;
    int newGameSoundId;
    int finishSoundId;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume.
     */
    int musicPosition;
    /**
     * Pairs still on the board; startLevel sets it to cards/2, each match lowers it by one, and
     * zero ends the level.
     */
    int pairsRemaining = 0;
    private CardClickListener cardClickListener;
    /**
     * Turns taken in the current level; one is counted whenever a second, different card is turned
     * up, whether it matches or not.
     */
    int tries;
    float currentVolume;
    float maxVolume;
    float volumeRatio;
    float clickVolume;
    /**
     * Lowest try count per board, named columns x rows and loaded from the matching O-prefixed
     * preference keys; 0 means no record is stored yet.
     */
    int record4x4 = 0;
    int record4x5 = 0;
    int record4x6 = 0;
    int record4x7 = 0;
    int record5x6 = 0;
    int record5x8 = 0;
    private MediaPlayer backgroundMusic;
    private Toast toast;
    private FirebaseAnalytics analytics;
    /**
     * Time in milliseconds of the back press that showed the hint; the initial 0 makes the first
     * press always show it.
     */
    private long lastBackPress = 0;

    @Override
    public void onBackPressed() {
        // Before KitKat a back press exits only after a second press within four seconds; from
        // KitKat on it exits at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Example: a press at time t shows the hint and stores t; a second press before t +
            // 4000 ms reaches the else branch and leaves, while a later one shows the hint again.
            if (lastBackPress < System.currentTimeMillis() - 4000) {
                LayoutInflater inflater = getLayoutInflater();
                View customview = inflater.inflate(R.layout.toast_menu, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) customview.findViewById(R.id.text);
                String fontPath = "menu.otf";
                Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                text.setTypeface(tf);
                toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(customview);
                text.setText("Press back again for menu");
                toast.show();
                // Hides the hint after 1.5 s; the Handler posts to the looper of the main thread
                // that calls this method.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        toast.cancel();
                    }
                }, 1500);
                lastBackPress = System.currentTimeMillis();
            }


            else {
                // toast stays null until startLevel or the hint has shown one, hence the check.
                if (toast!=null) {
                    toast.cancel();
                }
                super.onBackPressed();
            }
    } else {
                if (toast != null) {
                    toast.cancel();
                }
                super.onBackPressed();
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys adjust the music stream, the stream the SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_immersive);
        // The immersive layout is set first; on KitKat and later the system bars are hidden with
        // sticky immersive flags and the layout is replaced by activity_main, so older devices
        // keep activity_main_immersive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            v.setSystemUiVisibility(flags);

            setContentView(R.layout.activity_main);
        }


        analytics = FirebaseAnalytics.getInstance(this);

        loadRecords();
        // At most one stream plays at a time; with every sound at equal priority, SoundPool stops
        // the oldest stream for a new one, so a new-game or finish sound cuts off a click still
        // sounding.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        this.clickSoundId = soundPool.load(this, R.raw.click, 1);
        this.newGameSoundId = soundPool.load(this, R.raw.newgame, 1);
        this.finishSoundId = soundPool.load(this, R.raw.finish, 1);
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.volumeRatio = currentVolume / maxVolume;

        this.backgroundMusic = MediaPlayer.create(MainActivity.this, R.raw.backgroundsong);

        // 1 - ln(40) / ln(100) is about 1 - 3.689 / 4.605, or 0.20, the click volume on
        // SoundPool's 0 to 1 scale for both channels.
        this.clickVolume = (float) (1 - (Math.log(100 - 60) / Math.log(100)));
        backgroundMusic.setVolume(100, 100);
        backgroundMusic.setLooping(true);
        backgroundMusic.start();


        this.turnHandler = new TurnHandler();
        loadCardDrawables();
        this.backCardDrawable = getResources().getDrawable(R.drawable.backcard);


        // One listener is shared by every card button; it tells the cards apart by their view ids.
        this.cardClickListener = new CardClickListener();

        // context comes from the initial layout and is reused for every row and button built
        // later, while board is replaced by startLevel.
        this.board = (TableLayout) findViewById(R.id.TableLayout01);
        this.context = board.getContext();




        final Spinner spinner = (Spinner) findViewById(R.id.Spinner01);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.type,
                R.layout.spinner
        );
        adapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((Spinner) findViewById(R.id.Spinner01)).setSelection(0);

                // The setSelection(0) above calls back here with position 0, which returns through
                // default, so choosing the same size twice still fires. Positions 1 to 6 start
                // boards of 4x4, 4x5, 4x6, 4x7, 5x6 and 5x8, given as columns x rows.
                switch(position) {
                    default:return;

                    case 1:

                        startLevel(4,4);
                        break;

                    case 2:
                        startLevel(4,5);
                        break;
                    case 3:
                        startLevel(4,6);
                        break;
                    case 4:
                        startLevel(4,7);
                        break;
                    case 5:
                        startLevel(5,6);
                        break;
                    case 6:
                        startLevel(5,8);
                        break;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * autoPause pauses every active SoundPool stream until autoResume in onResume; the music
     * position is saved because onResume seeks back to it.
     */
    protected void onPause() {
        super.onPause();
        if (soundPool != null) {
            soundPool.autoPause();
        }
        if (backgroundMusic != null) {
            backgroundMusic.pause();
            musicPosition = backgroundMusic.getCurrentPosition();
        }
    }

    protected void onResume() {
        super.onResume();
        // Applies the same immersive flags as onCreate each time the activity returns to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            v.setSystemUiVisibility(flags);
        }

        soundPool.autoResume();

        // Resumes the music where onPause stopped it; on the first resume musicPosition is 0, so
        // the music started in onCreate restarts from the beginning.
        backgroundMusic.seekTo(musicPosition);
        backgroundMusic.setLooping(true);
        backgroundMusic.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any end-of-turn task still waiting to run.
        timer.cancel();
        soundPool.release();
        backgroundMusic.release();
    }


    /**
     * Builds one board row. row is the row index, and each card gets its column i and that
     * row.
     */
    private TableRow createRow(int row)
    {
        TableRow tableRow = new TableRow(this.context);
        tableRow.setHorizontalGravity(Gravity.CENTER);
        // The loop has no condition of its own and ends by returning when i reaches columnCount,
        // so a row holds exactly columnCount cards.
        for (int i = 0; ; i++)
        {
            if (i >= columnCount)
            {
                return tableRow;
            }
            tableRow.addView(createCard(i, row));
        }
    }

    /**
     * Builds and deals a new board of columns x rows cards and resets the turn; it is called from
     * the spinner and from the replay and next buttons. The content view is set again, so the
     * spinner and the TableRow01 container are new views and the old board is discarded.
     */
    private void startLevel(int columns, int rows) {

        setContentView(R.layout.activity_main_immersive);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            v.setSystemUiVisibility(flags);

            setContentView(R.layout.activity_main);
        }

        final Spinner spinner = (Spinner) findViewById(R.id.Spinner01);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.type,
                R.layout.spinner
        );
        adapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(adapter);
        // Same handling as in onCreate; the new spinner needs the listener again because
        // setContentView replaced the old one.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((Spinner) findViewById(R.id.Spinner01)).setSelection(0);

                switch(position) {
                    default:return;

                    case 1:
                        startLevel(4,4);
                        break;

                    case 2:
                        startLevel(4,5);
                        break;
                    case 3:
                        startLevel(4,6);
                        break;
                    case 4:
                        startLevel(4,7);
                        break;
                    case 5:
                        startLevel(5,6);
                        break;
                    case 6:
                        startLevel(5,8);

                        break;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

                // The static size is set before loadRecords, createRow and shuffleCards, all of
                // which read it.
                MainActivity.rowCount = rows;
                MainActivity.columnCount = columns;
                loadRecords();

                // Integer division; every offered board has an even card count, for example 4x7
                // gives 28 / 2 = 14 pairs.
                pairsRemaining = (MainActivity.rowCount * MainActivity.columnCount / 2);
                // Indexed [column][row], matching the card id 100 * column + row.
                this.cardValues = new int[MainActivity.columnCount][MainActivity.rowCount];
                TableRow tableRow = (TableRow) findViewById(R.id.TableRow01);
                tableRow.removeAllViews();
                // A new TableLayout goes into the fresh container; shrinking all columns keeps the
                // widest boards on screen.
                this.board = new TableLayout(this.context);
                this.board.setShrinkAllColumns(true);
                tableRow.addView(this.board);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Adds rows 0 to rowCount - 1; when i reaches rowCount the board is complete, and
                // the block below resets the turn, deals the cards, shows the label and returns.
                for (int i = 0; ; i++) {
                    if (i >= MainActivity.rowCount) {
                        // A pair still open on the old board is dropped with its pending turn.
                        this.timer.cancel();
                        // A new Timer is needed because a cancelled Timer accepts no more tasks.
                        this.timer = new Timer(false);
                        this.turnHandler.removeMessages(0);
                        this.firstTile = null;
                        this.secondTile = null;
                        this.inputEnabled = true;
                        // Dealing after the rows are built works because buttons show only the
                        // back image until clicked, so cardValues just has to be filled before the
                        // first click.
                        shuffleCards();
                        tries = 0;
                        // tries is 0 here, so each size's branch shows its stored record when one
                        // exists and 'Tries: 0' otherwise; for example a saved 4x5 record of 18
                        // shows 'Record: 18'.
                        if (rowCount == 4 && columnCount == 4) {
                            if (tries == 0 && record4x4 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record4x4);
                                } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }
                        if (rowCount == 5 && columnCount == 4) {
                            if (tries == 0 && record4x5 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record4x5);
                            } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }
                        if (rowCount == 6 && columnCount == 4) {
                            if (tries == 0 && record4x6 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record4x6);
                            } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }
                        if (rowCount == 7 && columnCount == 4) {
                            if (tries == 0 && record4x7 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record4x7);
                            } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }
                        if (rowCount == 6 && columnCount == 5) {
                            if (tries == 0 && record5x6 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record5x6);
                            } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }
                        if (rowCount == 8 && columnCount == 5) {
                            if (tries == 0 && record5x8 > 0) {
                                ((TextView) findViewById(R.id.Tries)).setText("Record: "+ record5x8);
                            } else {

                                ((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
                            }
                        }



                        soundPool.play(newGameSoundId, maxVolume, maxVolume, 1, 0, 1);

                        // The begin toast uses a custom layout and font and is hidden after 1.5 s;
                        // only the 5x8 board gets the master text.
                        LayoutInflater inflater = getLayoutInflater();
                        View customview = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView text = (TextView) customview.findViewById(R.id.text);
                        String fontPath = "hongkonghustle.ttf";
                        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                        text.setTypeface(tf);
                        toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(customview);
                        if (rowCount == 8 && columnCount == 5) {
                            text.setText("Master level begin!");
                            toast.show();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    toast.cancel();


                                }
                            }, 1500);
                        } else {
                            text.setText("Level begin!");
                            toast.show();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    toast.cancel();


                                }
                            }, 1500);
                        }


                        return;

                    }
                    TableRow row = createRow(i);
                    // Rows get a minimum width of half the screen height, for example 960 px on a
                    // 1920 px high screen, and the two 5-column boards take the full screen width
                    // instead.
                    row.setMinimumWidth(metrics.heightPixels / 2);


                    if (((rowCount == 6) && (columnCount == 5)) || ((MainActivity.rowCount == 8) && (MainActivity.columnCount == 5)))
                        row.setMinimumWidth(metrics.widthPixels);


                    this.board.addView(row);

                }
            }


    private View createCard(int x, int y)
    {
        Button button = new Button(this.context);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Card height scales with screen width: at 1080 px wide, 2 * (1080 / 11) - 6 = 2 * 98 - 6
        // = 190 px.
        button.setMinimumHeight(2 * (metrics.widthPixels / 11) - 6);
        button.setBackgroundDrawable(this.backCardDrawable);
        // Encodes the position as 100 * x + y, so column 3, row 5 gives id 305; onClick decodes it
        // with / 100 and % 100, which holds while rows stay below 100.
        button.setId(100 * x + y);
        button.setOnClickListener(this.cardClickListener);
        return button;
    }

    /**
     * Reads the six per-size records from default SharedPreferences, with 0 when a key is missing;
     * it is called again after every write so that the fields match what was saved.
     */
    private void loadRecords() {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.record4x4 = getPrefs.getInt("O4x4", 0);
        this.record4x5 = getPrefs.getInt("O4x5", 0);
        this.record4x6 = getPrefs.getInt("O4x6", 0);
        this.record4x7 = getPrefs.getInt("O4x7", 0);
        this.record5x6 = getPrefs.getInt("O5x6", 0);
        this.record5x8 = getPrefs.getInt("O5x8", 0);
    }

    private void loadCardDrawables()
    {
        this.cardDrawables = new ArrayList<Drawable>();
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card1));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card2));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card3));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card4));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card5));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card6));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card7));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card8));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card9));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card10));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card11));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card12));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card13));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card14));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card15));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card16));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card17));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card18));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card19));
        this.cardDrawables.add(getResources().getDrawable(R.drawable.card20));
    }

    /**
     * Deals pairs by taking the numbers 0 to cardCount - 1 in random order and writing each one
     * modulo cardCount / 2 into a cell, so every pair index lands in exactly two cells; for 4x4
     * the half is 8, and the numbers 3 and 11 both become pair 3.
     */
    private void shuffleCards()
    {
        try {
            int element;
            int cardCount = MainActivity.rowCount * MainActivity.columnCount;
            ArrayList<Integer> cardNumbers = new ArrayList<Integer>();
            // Fills the list with 0 to cardCount - 1; the shuffle and the dealing below run once i
            // reaches cardCount, and the dealing returns once j drops below 0.
            for (int i = 0; ; i++) {
                if (i >= cardCount) {
                    Collections.shuffle(cardNumbers);
                    int j = cardCount - 1;
                    Random random = new Random();
                    while (true) {
                        if (j < 0) {
                            return;
                        }
                        // Picks a random index below j among the remaining numbers; at j = 0 one
                        // number is left, and index 0 takes it.
                        if (j > 0) {
                            element = random.nextInt(j);
                        } else {
                            element = 0;
                        }
                        int val = cardNumbers.remove(element);
                        // Cell j maps to column j % columnCount and row j / columnCount; with 4
                        // columns, j = 13 is column 1, row 3.
                        this.cardValues[j % MainActivity.columnCount][j / MainActivity.columnCount] = (val % (cardCount / 2));
                        j--;
                    }
                }
                cardNumbers.add(i);
            }
        } catch (Exception e) {

        }

    }

    class CardClickListener
            implements View.OnClickListener
    {
        /**
         * Shows the card's face, then makes it either the first card or, if it is a different
         * cell, the second card of the turn; turning the first card again only redraws it. A
         * second card counts a try, and a Timer task ends the turn after 570 ms for a match or 860
         * ms for a mismatch.
         */
        private void flipCard(Button button, int x, int y)
        {
            button.setBackgroundDrawable(MainActivity.this.cardDrawables.get(MainActivity.this.cardValues[x][y]));
            if (MainActivity.this.firstTile == null) {
                MainActivity.this.firstTile = new PositionedButton(button, x, y);

            } else {
                if ((MainActivity.this.firstTile.xPosition != x) || (MainActivity.this.firstTile.yPosition != y)) {
                    MainActivity.this.secondTile = new PositionedButton(button, x, y);


                    tries = tries + 1;
                    ((TextView)findViewById(R.id.Tries)).setText("Tries: " + tries);
                    inputEnabled = false;
                    // Runs on the Timer thread and only posts message 0, so TurnHandler does the
                    // view work on the main thread.
                    TimerTask turnTask = new TimerTask()
                    {
                        public void run()
                        {

                            try {
                                synchronized (lock) {
                                    turnHandler.sendEmptyMessage(0);
                                    inputEnabled = true;

                                }
                            }
                            catch (Exception e) {
                            }
                        }
                    };



                    // Above KitKat a matched pair disappears as soon as it is turned; on KitKat
                    // and older it stays face up until resolvePair hides it. Either way,
                    // resolvePair counts the pair.
                    if ((MainActivity.this.cardValues[MainActivity.this.secondTile.xPosition][MainActivity.this.secondTile.yPosition] == MainActivity.this.cardValues[MainActivity.this.firstTile.xPosition][MainActivity.this.firstTile.yPosition]) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {

                        firstTile.button.setVisibility(View.INVISIBLE);
                        secondTile.button.setVisibility(View.INVISIBLE);
                        timer.schedule(turnTask, 570);


                    }
                    else if (MainActivity.this.cardValues[MainActivity.this.secondTile.xPosition][MainActivity.this.secondTile.yPosition] == MainActivity.this.cardValues[MainActivity.this.firstTile.xPosition][MainActivity.this.firstTile.yPosition]) {
                        timer.schedule(turnTask, 570);

                    } else {

                        // A mismatch stays face up for 860 ms before resolvePair turns it back.
                        timer.schedule(turnTask, 860);


                    }
                    return;
                }
            }
        }



    @Override
        public void onClick(View view)
        {



            // Cancels the begin toast on the first click; startLevel always sets toast before its
            // cards can be clicked.
            toast.cancel();

            // While a turn is pending no click sound starts, and the last click stream is stopped
            // instead.
            if(inputEnabled)
                clickStreamId = soundPool.play(clickSoundId, clickVolume, clickVolume, 1, 0, 1);
            if(inputEnabled == false) {
                soundPool.stop(clickStreamId);
            }


            synchronized (MainActivity.lock) {
                // With both cards of a turn up, further clicks are ignored until resolvePair
                // clears them; holding the lock keeps this check and the assignment in flipCard
                // together.
                if ((MainActivity.this.firstTile == null) || (MainActivity.this.secondTile == null))
                {
                    int id = view.getId();
                    // Decodes the id set in createCard; for example 305 gives x = 3 and y = 5.
                    int x = id / 100;
                    int y = id % 100;
                    flipCard((Button) view, x, y);
                }


            }



        }
    }

    /**
     * Receives message 0 from the Timer task and resolves the open pair on the main thread under
     * the shared lock.
     */
    class TurnHandler extends Handler {
        public void handleMessage(Message msg)
        {
            synchronized (MainActivity.lock) {
                resolvePair();

            }
        }


        /**
         * Expects both tiles to be set; a match hides them and counts down pairsRemaining, a
         * mismatch turns them face down, and both tiles are cleared at the end for the next turn.
         */
        public void resolvePair() {

            if (MainActivity.this.cardValues[MainActivity.this.secondTile.xPosition][MainActivity.this.secondTile.yPosition] == MainActivity.this.cardValues[MainActivity.this.firstTile.xPosition][MainActivity.this.firstTile.yPosition]) {

                firstTile.button.setVisibility(View.INVISIBLE);
                secondTile.button.setVisibility(View.INVISIBLE);

                MainActivity.this.pairsRemaining -= 1;
                // Last pair: the win layout replaces the board, the record is stored, and the
                // replay, next and menu buttons are wired.
                if (MainActivity.this.pairsRemaining == 0)
                {

                    setContentView(R.layout.win);
                    soundPool.play(finishSoundId, maxVolume, maxVolume, 1, 0, 1);

                    TextView finish = (TextView) findViewById(R.id.textView);
                    String fontPath = "hongkonghustle.ttf";
                    Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                    finish.setTypeface(tf);

                    // The first completion of a size stores tries as the record; since tries then
                    // equals the record, the check below shows the finish text rather than 'New
                    // record!'. Example: record 0 and 12 tries stores 12, and a later finish with
                    // 10 tries shows 'New record! (10)' and stores 10.
                    if (rowCount == 4 && columnCount == 4 && record4x4 == 0) {
                        SharedPreferences getPrefs4x4 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs4x4.edit();
                        editor.putInt("O4x4",tries);
                        // apply writes to disk in the background, but the in-memory preferences
                        // change at once, so the loadRecords call right after sees the new value.
                        editor.apply();
                        loadRecords();
                    }
                    if (rowCount == 5 && columnCount == 4 && record4x5 == 0) {
                        SharedPreferences getPrefs4x5 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs4x5.edit();
                        editor.putInt("O4x5",tries);
                        editor.apply();
                        loadRecords();
                    }
                    if (rowCount == 6 && columnCount == 4 && record4x6 == 0) {
                        SharedPreferences getPrefs4x6 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs4x6.edit();
                        editor.putInt("O4x6",tries);
                        editor.apply();
                        loadRecords();
                    }
                    if (rowCount == 7 && columnCount == 4 && record4x7 == 0) {
                        SharedPreferences getPrefs4x7 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs4x7.edit();
                        editor.putInt("O4x7",tries);
                        editor.apply();
                        loadRecords();
                    }
                    if (rowCount == 6 && columnCount == 5 && record5x6 == 0) {
                        SharedPreferences getPrefs5x6 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs5x6.edit();
                        editor.putInt("O5x6",tries);
                        editor.apply();
                        loadRecords();
                    }
                    if (rowCount == 8 && columnCount == 5 && record5x8 == 0) {
                        SharedPreferences getPrefs5x8 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = getPrefs5x8.edit();
                        editor.putInt("O5x8",tries);
                        editor.apply();
                        loadRecords();
                    }




                    // Only a strictly lower count replaces a record; a tie shows the plain finish
                    // text.
                    if(rowCount == 4 && columnCount == 4) {
                        if (tries < record4x4)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs4x4 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs4x4.edit();
                            editor.putInt("O4x4",tries);
                            editor.apply();
                            loadRecords();
                        } else {

                            finish.setText("Level is finished! (" + tries + ")");

                        }
                    }

                    if(rowCount == 5 && columnCount == 4) {
                        if (tries < record4x5)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs4x5 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs4x5.edit();
                            editor.putInt("O4x5",tries);
                            editor.apply();
                            loadRecords();
                        } else {

                            finish.setText("Level is finished! (" + tries + ")");

                        }
                    }

                    if(rowCount == 6 && columnCount == 4) {
                        if (tries < record4x6)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs4x6 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs4x6.edit();
                            editor.putInt("O4x6",tries);
                            editor.apply();
                            loadRecords();
                        } else {
                            finish.setText("Level is finished! (" + tries + ")");

                        }
                    }

                    if(rowCount == 7 && columnCount == 4) {
                        if (tries < record4x7)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs4x7 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs4x7.edit();
                            editor.putInt("O4x7",tries);
                            editor.apply();
                            loadRecords();
                        } else {
                            finish.setText("Level is finished! (" + tries + ")");

                        }
                    }

                    if(rowCount == 6 && columnCount == 5) {
                        if (tries < record5x6)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs5x6 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs5x6.edit();
                            editor.putInt("O5x6",tries);
                            editor.apply();
                            loadRecords();
                        } else {
                            finish.setText("Level is finished! (" + tries + ")");

                        }
                    }

                    if(rowCount == 8 && columnCount == 5) {
                        if (tries < record5x8)
                        {
                            finish.setText("New record! (" + tries + ")");
                            SharedPreferences getPrefs5x8 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = getPrefs5x8.edit();
                            editor.putInt("O5x8",tries);
                            editor.apply();
                            loadRecords();
                        } else {
                            finish.setText("Master level is finished! (" + tries + ")");

                        }
                    }





                    Button replay = (Button) findViewById(R.id.btn1);
                    replay.setTypeface(tf);
                    Button next = (Button) findViewById(R.id.btn2);
                    next.setTypeface(tf);
                    // 5x8 is the last board in the sequence, so its next button is hidden.
                    if(rowCount == 8 && columnCount == 5) { next.setVisibility(View.INVISIBLE);}
                    Button menu = (Button) findViewById(R.id.btn3);
                    menu.setTypeface(tf);

                    menu.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            // Opens the menu activity on top of this one; this activity is not
                            // finished here.
                            Intent intent = new Intent(MainActivity.this, FirstMainMenu.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                    replay.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Replays the same size; startLevel takes columns first, then rows.
                            startLevel(columnCount, rowCount);

                        }
                    });
                    next.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Next follows the spinner's order of 4x4, 4x5, 4x6, 4x7, 5x6 and 5x8
                            // in columns x rows: from 4x7 the call adds a column and removes a
                            // row, from 5x6 it adds two rows, and the 5x8 branch does nothing.
                            if (rowCount == 4 && columnCount == 4) {
                            startLevel(columnCount, rowCount+1);
                            }  else if (rowCount == 5 && columnCount == 4) {
                            startLevel(columnCount, rowCount + 1);
                            }   else if (rowCount == 6 && columnCount == 4) {
                            startLevel(columnCount, rowCount + 1);
                            } else if (rowCount == 7 && columnCount == 4) {
                            startLevel(columnCount + 1, rowCount - 1);
                            } else if (rowCount == 6 && columnCount == 5){
                            startLevel(columnCount, rowCount + 2);
                            } else if (rowCount == 8 && columnCount == 5) {


                            }
                        }
                    });
                }
            } else {


            // Mismatch: both cards show the back again and stay clickable.
            secondTile.button.setBackgroundDrawable(backCardDrawable);
            firstTile.button.setBackgroundDrawable(backCardDrawable);
            }
                // Clearing both tiles lets onClick accept cards for the next turn; on the last
                // pair this runs after the win screen is set up.
                MainActivity.this.firstTile = null;
                       MainActivity.this.secondTile = null;



        }
    }


}
