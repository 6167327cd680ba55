/*
 * Runs a card-matching memory game: the spinner picks one of six board sizes, and startLevel deals
 * a grid of face-down buttons whose pair values come from shuffleBoard. A click flips a card. The
 * second distinct card counts a try and schedules a TimerTask. That task posts to BoardHandler,
 * which checks the pair on the main thread, hides or turns back the two cards, and on the last
 * pair shows the win screen and stores the best try count in SharedPreferences. The open cards,
 * firstTile and secondTile, are shared between the UI thread and the timer thread under the static
 * lock. The background music loop is paused and resumed with the activity lifecycle.
 */
package com.lorrivio.memoryjourney;

import android.annotation.SuppressLint;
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

@SuppressWarnings("deprecation")
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class Main2Activity extends Activity{
	// Created with a limit of one stream, so starting a new effect replaces the one still playing.
	SoundPool soundPool;
	int clickSoundId;
	int clickStreamId;
	int newGameSoundId;
	int finishSoundId;
	MediaPlayer backgroundPlayer;
	// Position in milliseconds saved by onPause, so onResume can continue the music from the same
	// point.
	int playbackPosition;
	AudioManager audioManager;
	float effectVolume;
	float currentVolume;
	float maxVolume;
	float halfVolume;
	float volumeRatio;

	// Set to rows * cols / 2 by startLevel and lowered by checkMatch for each found pair; the
	// level ends at zero.
	int pairsLeft = 0;
	int tries;
	// False from the moment a second card is opened until its check is queued; while false, clicks
	// stop the click sound instead of playing it.
	boolean inputEnabled = true;

	// Best try count per board size as read by loadRecords; 0 means no record is stored for that
	// size yet.
	int bestTries4x4 = 0;
	int bestTries4x5 = 0;
	int bestTries4x6 = 0;
	int bestTries4x7 = 0;
	int bestTries5x6 = 0;
	int bestTries5x8 = 0;

	// Board height and width of the level in play; -1 until the first startLevel call. They are
	// static, so they are shared by every instance of the activity.
	private static int rows = -1;
	private static int cols = -1;
	// Guards firstTile and secondTile against the click handler, the timer thread and BoardHandler
	// touching them at once.
	private static Object lock = new Object();

	// Indexed [column][row]; each cell holds a pair number that is also an index into cardImages.
	private int[][] board;
	private List<Drawable> cardImages;

	// Cards currently face up: the first is set on the first click, the second on a different
	// card, and both are cleared by checkMatch or startLevel.
	private PositionedButton firstTile;
	private PositionedButton secondTile;
	private CardClickListener cardClickListener;
	private BoardHandler boardHandler;
	// Created as a non-daemon timer; its tasks run on a background thread and reach the UI only
	// through boardHandler.
	private Timer hideCardTimer = new Timer(false);
	private Drawable cardBack;

	private TableLayout boardTable;

	private FirebaseAnalytics analytics;

	private Context context;
	private Toast toast;

	// Time of the last back press that showed the warning toast; used for the double-press check
	// below KitKat.
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream that both the effects and the
		// background song use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main2_immersive);
		// On KitKat and later the plain layout replaces the immersive one, and sticky immersive
		// mode hides the system bars instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			setContentView(R.layout.activity_main2);
		}

		analytics = FirebaseAnalytics.getInstance(this);

		loadRecords();

		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1); // считываме звуци и настройки по звук
		clickSoundId = soundPool.load(this,R.raw.click,1);
		newGameSoundId = soundPool.load(this, R.raw.newgameafrica, 1);
		finishSoundId = soundPool.load(this, R.raw.finishafrica, 1);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of the current music stream volume to its maximum, e.g. 6 / 15 = 0.4.
		volumeRatio = currentVolume / maxVolume;
		halfVolume = (currentVolume / maxVolume) / 2;

		backgroundPlayer = MediaPlayer.create(this,R.raw.backgroundsongafrica);
		// Log-scaled volumes: the music gets 1 - log(5)/log(100), about 0.65, and effects get 1 -
		// log(20)/log(100), about 0.35.
		float volume = (float) (1 - Math.log(5) / Math.log(100));
		effectVolume = (float) (1 - Math.log(20) / Math.log(100));
		backgroundPlayer.setVolume(volume, volume);
		backgroundPlayer.setLooping(true);
		backgroundPlayer.start();

		// Created on the main thread, so the messages it receives from the timer thread are
		// handled on the UI thread.
		boardHandler = new BoardHandler();

		loadCardImages();
		cardBack = getResources().getDrawable(R.drawable.backcardafrica);

		cardClickListener = new CardClickListener();

		boardTable = (TableLayout) this.findViewById(R.id.TableLayout01);
		context = boardTable.getContext();

		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.type,R.layout.spinner);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Position 0 is the spinner's resting entry: it is selected again right away and falls
			// to the default case, so only positions 1 to 6 start a level.
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
				spinner.setSelection(0);
				int newrows = -1;
				int newcols = -1;
				switch (position) {
					case 1:
						newrows = 4;
						newcols = 4;
						break;
					case 2:
						newrows = 5;
						newcols = 4;
						break;
					case 3:
						newrows = 6;
						newcols = 4;
						break;
					case 4:
						newrows = 7;
						newcols = 4;
						break;
					case 5:
						newrows = 6;
						newcols = 5;
						break;
					case 6:
						newrows = 8;
						newcols = 5;
						break;
					default:
						return;
				}
				// The arguments are width first, then height, e.g. position 4 gives startLevel(4,
				// 7).
				startLevel(newcols, newrows);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	// Handles clicks on every card button, flipping at most two cards before a check is pending.
	private class CardClickListener implements View.OnClickListener { //обработва клика
		public void onClick(View v) {
			// Hides the level-start toast; the toast is created by startLevel before any card
			// button exists.
			toast.cancel();
			if (inputEnabled) {
				clickStreamId = soundPool.play(clickSoundId, effectVolume, effectVolume, 1, 0, 1); // звук при клик
			}
			if (!inputEnabled) {
				soundPool.stop(clickStreamId);
			}

			synchronized (lock) { // гарантира само единствена нишка да е активирана
				// Once two cards are open, further clicks are ignored until checkMatch clears
				// them.
				if ((firstTile == null) || (secondTile == null)) {

					// Decodes the id set by createCardButton, which is 100 * column + row, e.g.
					// 307 gives column 3, row 7.
					int location = v.getId();
					int x = location / 100;
					int y = location % 100;
		 
					flipCard((Button) v, x, y);
				}
			}
		}

		/**
		 * Shows the card's face. The first click records the card, and a click on another card
		 * records the second card, counts a try and schedules the check. A second click on the
		 * same card changes nothing else.
		 */
		private void flipCard(Button button, int x, int y) {
			button.setBackgroundDrawable(cardImages.get(board[x][y]));
			if (firstTile == null) {
				firstTile = new PositionedButton(button, x, y);
			} else {
				if ((firstTile.xPosition != x || firstTile.yPosition != y)) {
					secondTile = new PositionedButton(button, x, y);
					tries++;
					TextView triesLabel = (TextView) findViewById(R.id.Tries);
					triesLabel.setText("Tries: " + tries);
					inputEnabled = false; // докато двойката е отворена, кликът е без звук

					TimerTask hideCardTask = new TimerTask() {
						// Runs on the timer thread; it only posts message 0 so that checkMatch
						// changes the views on the UI thread.
						public void run() {
							try {
								synchronized (lock) {  
		 
									boardHandler.sendEmptyMessage(0);
									// Clicks are allowed to sound again here, but the lock check
									// in onClick still blocks flips until checkMatch clears both
									// cards.
									inputEnabled = true; 
								}
							} catch (Exception e) {
							}
						}
					};

					// On versions after KitKat a matching pair disappears at once and the check
					// follows after 570 ms; older versions hide the pair only when the check runs.
					if ((board[secondTile.xPosition][secondTile.yPosition] == board[firstTile.xPosition][firstTile.yPosition])&&(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)){

						firstTile.button.setVisibility(View.INVISIBLE); // при правилен избор двете карти се скриват от UI
						secondTile.button.setVisibility(View.INVISIBLE);
						hideCardTimer.schedule(hideCardTask, 570);

					}
		 				else
					if (board[secondTile.xPosition][secondTile.yPosition] == board[firstTile.xPosition][firstTile.yPosition]) {
						hideCardTimer.schedule(hideCardTask, 570);
					}
					else { //время за изчакване след неправилен избор
						// A mismatch stays visible longer, 860 ms, so the player can see both
						// faces before they turn back.
						hideCardTimer.schedule(hideCardTask, 860);
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak") 
	class BoardHandler extends Handler { //посредник между главна нишка и ясновременно изпълняема нишка
		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) { // гарантира само единствена нишка да е активирана
				checkMatch();
			}
		}

		/**
		 * Compares the pair numbers of the two open cards. A match hides both cards and counts
		 * down pairsLeft, a mismatch turns both back, and either way the open cards are cleared
		 * for the next pair.
		 */
		public void checkMatch() {
			if (board[secondTile.xPosition][secondTile.yPosition] == board[(firstTile.xPosition)][firstTile.yPosition]) { // проверка за правилен избор
				firstTile.button.setVisibility(View.INVISIBLE);
				secondTile.button.setVisibility(View.INVISIBLE);
				pairsLeft--;

				// The last pair replaces the board with the win screen; the board views are not
				// reused after this.
				if (pairsLeft <= 0) {// проверка за край на играта
					setContentView(R.layout.winafrica); // график за край на играта

					soundPool.play(finishSoundId, maxVolume, maxVolume, 1, 0, 1); // звук при край на управлявана игра

					TextView whatLevel = (TextView) findViewById(R.id.textView);
					Typeface typeFace=Typeface.createFromAsset(getAssets(), "african.ttf");
					whatLevel.setTypeface(typeFace);

					// When no record exists for this size, the first win is stored as the record
					// and reloaded. The comparison below then sees tries equal to the record and
					// shows "Level is finished!", e.g. 12 tries stores 12 and prints "(12)".
					if (rows == 4 && cols == 4 && bestTries4x4 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A4x4",tries);
						editor.apply();
						loadRecords();
					}

					if (rows == 5 && cols == 4 && bestTries4x5 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A4x5",tries);
						editor.apply();
						loadRecords();
					}
					if (rows == 6 && cols == 4 && bestTries4x6 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A4x6",tries);
						editor.apply();
						loadRecords();
					}
					if (rows == 7 && cols == 4 && bestTries4x7 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A4x7",tries);
						editor.apply();
						loadRecords();
					}
					if (rows == 6 && cols == 5 && bestTries5x6 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A5x6",tries);
						editor.apply();
						loadRecords();
					}
					if (rows == 8 && cols == 5 && bestTries5x8 == 0) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
						editor.putInt("A5x8",tries);
						editor.apply();
						loadRecords();
					}


					// A strictly lower count becomes the new record, e.g. 10 tries against a
					// stored 12 shows "New record! (10)" and saves 10.
					if (rows == 4 && cols == 4) {
						if (tries < bestTries4x4) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A4x4",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Level is finished! "
									+"(" + tries +")");
						}

					}
					if (rows == 5 && cols == 4) {
						if (tries < bestTries4x5) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A4x5",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Level is finished! "
									+"(" + tries +")");
						}

					}
					if (rows == 6 && cols == 4) {
						if (tries < bestTries4x6) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A4x6",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Level is finished! "
									+"(" + tries +")");
						}

					}
					if (rows == 7 && cols == 4) {
						if (tries < bestTries4x7) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A4x7",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Level is finished! "
									+"(" + tries +")");
						}

					}

					if (rows == 6 && cols == 5) {
						if (tries < bestTries5x6) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A5x6",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Level is finished! "
									+"(" + tries +")");
						}

					}
					if (rows == 8 && cols == 5) {
						if (tries < bestTries5x8) {
							whatLevel.setText("New record! "
									+"(" + tries +")");
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this).edit();
							editor.putInt("A5x8",tries);
							editor.apply();
							loadRecords();

						} else {
							whatLevel.setText("Master level is finished! "
									+"(" + tries +")");
						}

					}

					Button replay = (Button) findViewById(R.id.btn1);
					replay.setTypeface(typeFace);
					Button next = (Button) findViewById(R.id.btn2);
					next.setTypeface(typeFace);
					// The 8 by 5 board is the last size, so it has no next level.
					if (rows == 8 && cols == 5) {
						next.setVisibility(View.INVISIBLE);
					}
					Button menu = (Button) findViewById(R.id.btn3);
					menu.setTypeface(typeFace);


					menu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Opens the main menu in a new activity; this activity is not finished
							// here.
							Intent intent = new Intent(Main2Activity.this, FirstMainMenu.class);
							startActivity(intent);
						}
					});

					replay.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							startLevel(cols, rows);
						}
					});

					next.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Steps through the sizes in spinner order: 4x4, 4x5, 4x6, 4x7, then
							// 5x6 and 5x8, e.g. 4 columns by 7 rows leads to startLevel(5, 6).
							if (rows == 4 && cols == 4) {
								startLevel(cols, rows + 1);
							} else if (rows == 5 && cols == 4) {
								startLevel(cols, rows + 1);
							} else if (rows == 6 && cols == 4) {
								startLevel(cols, rows + 1);
							} else if (rows == 7 && cols == 4) {
								startLevel(cols + 1, rows - 1);
							} else if (rows == 6 && cols == 5) {
								startLevel(cols, rows + 2);
							} else if (rows == 8 && cols == 5) {
							}
						}
					});


				}
			} else {
				// Not a match: both cards are turned face down again.
				secondTile.button.setBackgroundDrawable(cardBack);
				firstTile.button.setBackgroundDrawable(cardBack);

			}
			// Clearing both cards is what lets onClick accept flips again.
			firstTile = null; // изтрива ноудовете и продължава играта
			secondTile = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Below KitKat a first back press shows a toast for 1.5 seconds, and only a second press
		// within 4 seconds leaves the game; later versions leave at once.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (lastBackPressTime < System.currentTimeMillis() - 4000) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_menu,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView text = (TextView) layout.findViewById(R.id.text);
				Typeface typeFace = Typeface.createFromAsset(getAssets(), "menu.otf");
				text.setTypeface(typeFace);
				toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				text.setText("Press back again for menu");
				toast.show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, 1500);
				lastBackPressTime = System.currentTimeMillis();
			} else {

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
	protected void onResume() {
		super.onResume();
		// Puts the immersive flags back each time the activity returns to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		soundPool.autoResume();
		// Continues the music from the position saved in onPause; before any pause that position
		// is 0.
		backgroundPlayer.seekTo(playbackPosition);
		backgroundPlayer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (soundPool!=null)
		{
			soundPool.autoPause();
		}
		if (backgroundPlayer!=null)
		{
			backgroundPlayer.pause();
			// Read after pausing so that the stored position matches where the music stopped.
			playbackPosition=backgroundPlayer.getCurrentPosition();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending check task so it cannot post to the handler after the activity is
		// gone.
		hideCardTimer.cancel();
		soundPool.release();
		backgroundPlayer.release();
	}

	// Builds one visual row: a button for every column x at row y, centred horizontally.
	private TableRow createRow(int y) { // създава ред от карти, извиква се от startLevel

		TableRow row = new TableRow(context);
		row.setHorizontalGravity(Gravity.CENTER);
		for (int x = 0; x < cols; x++) {
			row.addView(createCardButton(x, y));
		}
		return row; 
	}

	private View createCardButton(int x, int y) { // създава бутон за карта, извиква се от createRow
		Button button = new Button(context);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	 
		// Minimum height from the screen width, e.g. 1080 px gives (1080 / 11) * 2 - 6 = 98 * 2 -
		// 6 = 190 px.
		button.setMinimumHeight((metrics.widthPixels / 11)*2-6);
		button.setBackgroundDrawable(cardBack);
		// Encodes the position for onClick; this works because a board never has more than 8 rows,
		// so y stays below 100.
		button.setId(100 * x + y);
		button.setOnClickListener(cardClickListener);
		return button;
	}

	// Rebuilds the whole screen for a cols1 by rows1 board and resets all game state, and it is
	// used by the spinner and by the replay and next buttons. Because setContentView creates new
	// views, the spinner must be bound again here.
	private void startLevel(int cols1, int rows1) { 
		setContentView(R.layout.activity_main2_immersive);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			setContentView(R.layout.activity_main2);
		}

		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.type,R.layout.spinner);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
				spinner.setSelection(0);
				int newrows = -1;
				int newcols = -1;
				switch (position) {
					case 1:
						newrows = 4;
						newcols = 4;
						break;
					case 2:
						newrows = 5;
						newcols = 4;
						break;
					case 3:
						newrows = 6;
						newcols = 4;
						break;
					case 4:
						newrows = 7;
						newcols = 4;
						break;
					case 5:
						newrows = 6;
						newcols = 5;
						break;
					case 6:
						newrows = 8;
						newcols = 5;
						break;
					default:
						return;
				}
				startLevel(newcols, newrows);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});

		// Set before anything reads them: loadRecords, the board size, createRow and shuffleBoard
		// all use the new size.
		rows = rows1; 
		cols = cols1;

		loadRecords();

		// Every board has an even number of cards, e.g. 4x4 gives 8 pairs and 8x5 gives 20.
		pairsLeft = rows * cols / 2;
		board = new int[cols][rows];

		TableRow tr = (TableRow) findViewById(R.id.TableRow01);
		tr.removeAllViews();

		// A new table is made for every level and put in place of whatever TableRow01 held before.
		boardTable = new TableLayout(context);
		boardTable.setShrinkAllColumns(true);

		tr.addView(boardTable);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		for (int y = 0; y < rows; y++) {

			TableRow row = createRow(y);
			// Four-column boards get at least half the screen height as row width; five-column
			// boards use the full screen width.
			row.setMinimumWidth(metrics.heightPixels / 2);
			if (((rows == 6 && cols == 5) || (rows == 8 && cols == 5))) {
				row.setMinimumWidth(metrics.widthPixels);
			}
			boardTable.addView(row);
		}

		// Clears the cards left open on the previous level, and their pending check, before
		// dealing.
		hideCardTimer.cancel();
		// A cancelled Timer cannot schedule tasks again, so a new one is needed for this level.
		hideCardTimer = new Timer(false);
		// Drops a pair check that was posted but not yet handled, so it cannot act on the new
		// board.
		boardHandler.removeMessages(0);
		firstTile = null;
		secondTile = null;
		inputEnabled = true;
		// Deals the cards only after board has been sized to the new cols and rows.
		shuffleBoard();
		tries = 0;

		if ((rows == 4 && cols == 4)) {
			// Before the first try, the label shows the stored record for this size if one exists;
			// otherwise it shows "Tries: 0".
			if (tries == 0 && bestTries4x4 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries4x4);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}

		if ((rows == 5 && cols == 4)) {
			if (tries == 0 && bestTries4x5 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries4x5);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}

		if ((rows == 6 && cols == 4)) {
			if (tries == 0 && bestTries4x6 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries4x6);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}

		if ((rows == 7 && cols == 4)) {
			if (tries == 0 && bestTries4x7 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries4x7);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}

		if ((rows == 6 && cols == 5)) {
			if (tries == 0 && bestTries5x6 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries5x6);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}

		if ((rows == 8 && cols == 5)) {
			if (tries == 0 && bestTries5x8 > 0)
				((TextView) findViewById(R.id.Tries)).setText("Record: "
						+ bestTries5x8);
			else
				((TextView) findViewById(R.id.Tries)).setText("Tries: " + tries);
		}



		soundPool.play(newGameSoundId,maxVolume, maxVolume, 1, 0, 1); // звук при нова  игра


		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toastafrica,(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "african.ttf");
		text.setTypeface(typeFace);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		// The largest board gets its own start message; either toast is cancelled after 1.5
		// seconds.
		if ((rows == 8 && cols == 5)) {
			text.setText("Master level begin!");
			toast.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, 1500);
		}else
		{text.setText("Level begin!");
			toast.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, 1500);
		}
	}

	// Loads twenty card faces, enough for the 20 pairs of the 8 by 5 board; list position is the
	// pair number stored in board.
	private void loadCardImages() {
		cardImages = new ArrayList<Drawable>();
		cardImages.add(getResources().getDrawable(R.drawable.africa1));
		cardImages.add(getResources().getDrawable(R.drawable.africa2));
		cardImages.add(getResources().getDrawable(R.drawable.africa3));
		cardImages.add(getResources().getDrawable(R.drawable.africa4));
		cardImages.add(getResources().getDrawable(R.drawable.africa5));
		cardImages.add(getResources().getDrawable(R.drawable.africa6));
		cardImages.add(getResources().getDrawable(R.drawable.africa7));
		cardImages.add(getResources().getDrawable(R.drawable.africa8));
		cardImages.add(getResources().getDrawable(R.drawable.africa9));
		cardImages.add(getResources().getDrawable(R.drawable.africa10));
		cardImages.add(getResources().getDrawable(R.drawable.africa11));
		cardImages.add(getResources().getDrawable(R.drawable.africa13));
		cardImages.add(getResources().getDrawable(R.drawable.africa14));
		cardImages.add(getResources().getDrawable(R.drawable.africa15));
		cardImages.add(getResources().getDrawable(R.drawable.africa16));
		cardImages.add(getResources().getDrawable(R.drawable.africa17));
		cardImages.add(getResources().getDrawable(R.drawable.africa18));
		cardImages.add(getResources().getDrawable(R.drawable.africa19));
		cardImages.add(getResources().getDrawable(R.drawable.africa20));
		cardImages.add(getResources().getDrawable(R.drawable.africa21));
	}

	// Deals every cell a pair number. The numbers 0 to c-1 are shuffled and drawn one by one, and
	// each is reduced modulo the pair count, so every pair number appears on exactly two cells.
	// For example, on 4x4, cards 3 and 11 both become pair 3.
	private void shuffleBoard() { 
		try {
			int c = rows * cols;
			ArrayList<Integer> cards = new ArrayList<Integer>();
			int i;
			for (i = 0; i < c; i++) {
				cards.add(i);
			}
			Collections.shuffle(cards);
			Random randomno = new Random();
			int r;
			int j = 0;
			while (c > 0) {
				if (c > 1) {
					// Draws a random index below c - 1 from the remaining cards, or 0 for the last
					// card.
					r = randomno.nextInt(c - 1);
				} else {
					r = 0;
				}
				j = cards.remove(r);
				// Fills the cells from the last to the first, column = (c - 1) % cols and row = (c
				// - 1) / cols, e.g. c = 16 with 4 columns fills [3][3].
				board[(c - 1) % cols][(c - 1) / cols] = j % (rows * cols / 2);
				c--;
			}

		} catch (Exception e) {
		}
	}

	// Reads the six stored records, one key per board size, with 0 when a key is absent; called
	// again after each save so the fields match storage.
	private void loadRecords() { 
		SharedPreferences simplePrefs = PreferenceManager.getDefaultSharedPreferences(Main2Activity.this);
		bestTries4x4 = simplePrefs.getInt("A4x4", 0);
		bestTries4x5 = simplePrefs.getInt("A4x5", 0);
		bestTries4x6 = simplePrefs.getInt("A4x6", 0);
		bestTries4x7 = simplePrefs.getInt("A4x7", 0);
		bestTries5x6 = simplePrefs.getInt("A5x6", 0);
		bestTries5x8 = simplePrefs.getInt("A5x8", 0);
	}
}
