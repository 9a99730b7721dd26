/*
 * Plays one audio file, or one track from a playlist passed in the intent, through native methods,
 * and lets the user shift pitch by semitones and tempo in small steps while a seek bar follows
 * playback. onCreate reads the intent extras. playNow hands the file to the native engine, rewires
 * the controls through setupViews and starts a one-second polling loop that moves the seek bar.
 * Every pitch or tempo control changes the shared pitchCount, tempoCount and tempo fields, resumes
 * playback and, for playlist entries, writes the values back through DBHelper. An interstitial ad
 * is loaded at start and shown on leaving only when the stored payment flag is empty, while a
 * 3-second countdown is restarted with each ad request and resumed after a pause. The inner run
 * task writes a copy of the file with the chosen pitch and tempo and opens it.
 */
package com.pelrenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelrenix.adapter.FolderListAdapter;
import com.pelrenix.custom.FileOpen;
import com.pelrenix.dialog.BottomDialog;
import com.pelrenix.model.AudioListModel;
import com.pelrenix.model.VideoModel;
import com.pelrenix.netUtils.DBHelper;
import com.pelrenix.netUtils.MyPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the FolderListAdapter.intercomunitor callback target through selectedPlaylist. Playback
 * state lives partly in these fields and partly in the native engine, so each control updates
 * both: the field for the UI and the database, and the matching native call for the sound.
 */
public class TempActivity extends AppCompatActivity implements FolderListAdapter.intercomunitor {

    /**
     * Length of the countdown started by startGame: 3000 ms, ticking every 50 ms.
     */
    private static final long GAME_LENGTH_MILLISECONDS = 3000;
    private InterstitialAd interstitialAd;
    private CountDownTimer countDownTimer;
    /**
     * True from resumeGame until the countdown's onFinish; onResume restarts the countdown only
     * while this is set.
     */
    private boolean gameIsInProgress;
    /**
     * Milliseconds left on the countdown, refreshed on each tick, so onResume can continue from,
     * say, 1200 ms instead of the full 3000.
     */
    private long timerMilliseconds;
    AudioListModel audioModel;
    VideoModel videoModel;
    ImageView btn_play_pause;
    SeekBar seekBar;
    ImageView pitch_plus, pitch_minus, speed_minus, speed_plus;
    /**
     * Mirrors what the native engine was last told; the play/pause button toggles from this value.
     */
    boolean playing = false;
    TextView pitchTxt, speedTxt;
    /**
     * Index into data of the loaded track; only used when type is playlist.
     */
    int possition = 0;
    ArrayList<AudioListModel> data = new ArrayList<>();
    ImageView next, previous;
    /**
     * Delay in milliseconds between the seek bar refreshes that doUpdateTimeSlider posts.
     */
    private int timeSliderInterval = 1000;
    final Handler timeSliderHandler = new Handler();
    /**
     * Rebuilt by playNow for each track. It reposts itself on timeSliderHandler, so it keeps
     * running until removed.
     */
    Runnable doUpdateTimeSlider;
    String file_path = "";
    /**
     * Pitch shift in semitones, held in -12..12 by the buttons.
     */
    int pitchCount = 0;
    /**
     * Number of tempo steps taken, held in -100..100; shown to the user instead of the raw factor.
     */
    int tempoCount = 0;
    /**
     * Tempo factor sent to the native engine. 1.0 is the original speed, and each step moves it by
     * about 0.009.
     */
    double tempo = 1.0;
    /**
     * File size in bytes, cast to int and passed as the length argument to SuperpoweredExample.
     */
    int fileLength;
    /**
     * Set by the run task to the export destination, then read in its onPostExecute to open the
     * result.
     */
    File outputFilePath = null;
    String file_name = "";
    /**
     * The intent's type extra. The value playlist shows next and previous and turns on database
     * updates.
     */
    String type = "";
    DBHelper db;
    MyPreferences myPreferences;

    /**
     * Runs one update at once rather than after one interval. The runnable reposts itself, so
     * calling this twice without stopUpdateTimeSlider in between would leave two chains updating
     * the seek bar.
     */
    void startUpdateTimeSlider() {
        doUpdateTimeSlider.run();
    }

    /**
     * Removes only pending posts of the current doUpdateTimeSlider object. A chain from an earlier
     * runnable is not affected, so this must run before doUpdateTimeSlider is replaced.
     */
    void stopUpdateTimeSlider() {
        timeSliderHandler.removeCallbacks(doUpdateTimeSlider);
    }

    /**
     * Stops the self-reposting slider update so the handler posts nothing after the activity is
     * gone. Native playback is already paused by onPause, which runs before this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdateTimeSlider();
    }

    /**
     * Order matters here. Views must be looked up before the extras set the labels, and playNow
     * must come after file_path and fileLength are set, because it hands them to the native engine
     * and wires the looked-up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DBHelper(this);
        myPreferences = new MyPreferences(this);

        MobileAds.initialize(this, "" + getResources().getString(R.string.app_interstitial_id));

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        // Closing a shown ad calls startGame, which requests the next ad and restarts the
        // countdown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startGame();
            }
        });
        // Starts the first ad request and the countdown as soon as the activity is created.
        startGame();

        btn_play_pause = findViewById(R.id.btn_play_pause);
        seekBar = findViewById(R.id.seekBar1);
        pitch_plus = findViewById(R.id.pitch_plus);
        pitch_minus = findViewById(R.id.pitch_minus);
        speed_plus = findViewById(R.id.speed_plus);
        speed_minus = findViewById(R.id.speed_minus);
        pitchTxt = findViewById(R.id.pitch);
        speedTxt = findViewById(R.id.speed);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);

        // The labels show the neutral defaults first; the playlist branch below overwrites them
        // with the stored settings.
        pitchTxt.setText("Current Pitch\n" + pitchCount);
        speedTxt.setText("Current Tempo\n" + tempoCount);

        // A failure while reading the extras or the file, such as missing extras, is logged and
        // skipped. playNow still runs afterwards with whatever fields were set by then.
        try {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getString("type");
            // For a playlist, the entry's stored pitch, speed step count and tempo factor are
            // restored. The tempo factor is read from the entry's album field.
            if (bundle.getString("type").equals("playlist")) {
                try {
                    data = (ArrayList<AudioListModel>) bundle.getSerializable("data");
                    possition = bundle.getInt("possition", 0);
                    file_path = data.get(possition).getPath();
                    // Prefixing an empty string turns the stored setting into text before parsing.
                    // A null or non-numeric setting throws, and the inner catch leaves the later
                    // fields at their defaults.
                    pitchCount = Integer.parseInt("" + data.get(possition).getPitch_setting());
                    tempoCount = Integer.parseInt("" + data.get(possition).getSpeed_setting());
                    tempo = Double.parseDouble("" + data.get(possition).getAlbum());

                    pitchTxt.setText("Current Pitch\n" + pitchCount);
                    speedTxt.setText("Current Tempo\n" + tempoCount);

                    next.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A single file hides next and previous, since there is no list to move through.
                file_path = bundle.getString("file_path");
                Log.e("file_path->>>", file_path + "");
                System.out.print("file_path->>>" + file_path);
                next.setVisibility(View.INVISIBLE);
                previous.setVisibility(View.INVISIBLE);
            }

            // Title and size come from the path; a missing file gives length 0 here.
            File file = new File(file_path + "");
            file_name = file.getName();
            fileLength = (int) file.length();
            getSupportActionBar().setTitle(file.getName() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        playNow();

        // At the last index, data.size() equals possition + 1 and only a toast shows. For example,
        // with 3 tracks at index 2, nothing changes.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data.size() == possition + 1) {
                    Toast.makeText(TempActivity.this, "No more", Toast.LENGTH_SHORT).show();
                } else {
                    // The outgoing track is paused natively before the new file is loaded. The new
                    // track starts at pitch 0, step 0 and tempo 1.0, not at the settings stored
                    // with its entry.
                    btn_play_pause.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    possition++;
                    file_path = data.get(possition).getPath();
                    File file = new File(file_path + "");
                    file_name = file.getName();
                    fileLength = (int) file.length();
                    getSupportActionBar().setTitle(file.getName() + "");
                    onPlayPause(false);
                    pitchCount = 0;
                    tempoCount = 0;
                    tempo = 1.0;
                    pitchTxt.setText("Current Pitch\n" + "0");
                    speedTxt.setText("Current Tempo\n" + "0");
                    playNow();
                }


            }
        });

        // Mirrors next, stopping with a toast at index 0.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (possition == 0) {
                    Toast.makeText(TempActivity.this, "No more", Toast.LENGTH_SHORT).show();
                } else {
                    btn_play_pause.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    possition--;
                    file_path = data.get(possition).getPath();
                    File file = new File(file_path + "");
                    file_name = file.getName();
                    fileLength = (int) file.length();
                    getSupportActionBar().setTitle(file.getName() + "");
                    onPlayPause(false);
                    pitchCount = 0;
                    tempoCount = 0;
                    tempo = 1.0;
                    pitchTxt.setText("Current Pitch\n" + "0");
                    speedTxt.setText("Current Tempo\n" + "0");
                    playNow();
                }

            }
        });
    }

    /**
     * Passes the device sample rate and buffer size, the path, offset 0 and fileLength to the
     * native engine, then rewires the controls and restarts the seek bar polling. An exception at
     * any step is logged, and the later steps are skipped.
     */
    public void playNow() {

        try {

            Pair<Integer, Integer> deviceAudioInfo = getDeviceAudioInfo();
            Integer sampleRate = deviceAudioInfo.first;
            Integer bufferSize = deviceAudioInfo.second;
            SuperpoweredExample(sampleRate, bufferSize, file_path, 0, fileLength);
            // setupViews replaces each listener on each call, so calling it once per track does
            // not stack handlers.
            setupViews();

            // The previous track's slider update is removed before the new one starts.
            stopUpdateTimeSlider();
            doUpdateTimeSlider = new Runnable() {
                public void run() {
                    updateTimeSlider();
                    timeSliderHandler.postDelayed(this, timeSliderInterval);
                }

                void updateTimeSlider() {
                    // The native position is treated as a fraction of the track: 0.456 becomes
                    // progress 45, because the cast truncates toward zero.
                    float val = getPositionPercent();
                    int percentage = (int) (val * 100);
                    Log.d("=>>", "updateTimeSlider: " + percentage);
                    seekBar.setProgress(percentage);
                }
            };
            startUpdateTimeSlider();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button and the more item each run their own try block, so a preference that fails to
     * parse is logged instead of crashing the menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                try {
                    // Up pauses native playback first and shows the interstitial only when the
                    // stored payment flag is empty. It then closes the screen.
                    onPlayPause(false);
                    if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("")) {
                        showInterstitial();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.more:
                try {
                    // The more item opens the bottom sheet for a paid user (flag 1) or while the
                    // trial count is below the Trail limit, for example 2 of 3. Otherwise playback
                    // is paused and PayNowActivity opens.
                    if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                        Log.d("cbt", "onOptionsItemSelected: 1");
                        showBottomSheet();
                    } else {
                        Log.d("cbt", "onOptionsItemSelected: 2");
                        // Both preferences are parsed as ints. A non-numeric value throws
                        // NumberFormatException, which is caught below, so neither the sheet nor
                        // the payment screen opens.
                        int try_count = Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count));
                        int trail = Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail));
                        if (try_count < trail) {
                            Log.d("cbt", "onOptionsItemSelected: 3");
                            showBottomSheet();
                        } else {
                            if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                Log.d("cbt", "onOptionsItemSelected: 4");
                                onPlayPause(false);
                                startActivity(new Intent(this, PayNowActivity.class));
                            } else {
                                Log.d("cbt", "onOptionsItemSelected: 5");
                                onPlayPause(false);
                                startActivity(new Intent(this, PayNowActivity.class));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a model for the file now playing, with an empty album. It hands that model to
     * BottomDialog together with the literal 1, videoModel (never assigned in this class) and two
     * zeros.
     */
    public void showBottomSheet() {
        audioModel = new AudioListModel();
        audioModel.setAlbum("");
        audioModel.setName(file_name);
        audioModel.setPath(file_path);
        BottomDialog bottomDialog = BottomDialog.newInstance(audioModel, "1", videoModel, 0, 0);
        bottomDialog.show(getSupportFragmentManager(),
                "BottomDialog");
    }

    @Override
    public void selectedPlaylist() {
        BottomDialog click = new BottomDialog();
        click.show(getSupportFragmentManager(), "BottomDialog");
        click.DialogDissmiss();
    }

    /**
     * Requests an ad only when none is loading or loaded, so repeated calls from onAdClosed and
     * showInterstitial do not start extra loads. The countdown restarts at the full 3000 ms on
     * every call.
     */
    private void startGame() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        resumeGame(GAME_LENGTH_MILLISECONDS);
    }

    /**
     * Sets the progress flag before the timer is created, so onResume sees the countdown as
     * running from its start.
     */
    private void resumeGame(long milliseconds) {
        // Create a new timer for the correct length and start it.
        gameIsInProgress = true;
        timerMilliseconds = milliseconds;
        createTimer(milliseconds);
        countDownTimer.start();
    }

    /**
     * Cancelling the earlier timer keeps a single countdown writing to timerMilliseconds. Without
     * it, an old timer would keep ticking and overwrite the remaining time.
     */
    private void createTimer(long milliseconds) {
        // Create the timer, which tracks the remaining time until it finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer =
                new CountDownTimer(milliseconds, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerMilliseconds = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Once finished, the countdown is no longer restarted by onResume.
                        gameIsInProgress = false;
                    }
                };
    }

    /**
     * Back behaves like the up button: it pauses, shows the interstitial only for an empty payment
     * flag, then finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            onPlayPause(false);
            if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("")) {
                showInterstitial();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the countdown is resumed. Playback stays paused until the user presses play, since
     * onPause stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Start the timer from the last interrupted state.
            if (gameIsInProgress) {
                resumeGame(timerMilliseconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no ad is ready, startGame requests one instead of showing anything. Both callers finish
     * the activity right after, either way.
     */
    private void showInterstitial() {
        try {
            // Show the ad if it's ready. Otherwise restart the timer.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                startGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen pauses native playback, resets the button icon and cancels the countdown.
     * timerMilliseconds keeps the time left for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            playing = false;
            btn_play_pause.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            onPlayPause(playing);
            // Cancel the timer while paused.
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires every control. Each pitch or tempo change sets playing to false and then calls
     * setPlaying(!playing), which is setPlaying(true). Adjusting a control while paused therefore
     * starts the track and shows the pause icon.
     */
    private void setupViews() {
        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is kept on from the first play press; no code in this class clears
                // the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setPlaying(!playing);
                // Polling stops at 99, so starting playback starts it again.
                if (playing) {
                    stopUpdateTimeSlider();
                    startUpdateTimeSlider();
                }
                // The current pitch and tempo are sent again on every toggle, so the engine
                // matches the fields, for example after a new track is loaded at pitch 0 and tempo
                // 1.0.
                onPitchChanged(pitchCount);
                onTempoSelected(tempo);
            }
        });

        pitch_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Upper bound of 12 semitones: from 11, one press reaches 12 and later presses
                    // do nothing, giving one octave each way.
                    if (pitchCount < 12) {
                        playing = false;
                        setPlaying(!playing);
                        pitchCount++;
                        onPitchChanged(pitchCount);
                        pitchTxt.setText("Current Pitch\n" + pitchCount);
                        if (type.equals("playlist")) {
                            // Playlist entries save every change, using the id of the entry at
                            // possition.
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pitch_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Lower bound of -12 semitones, matching pitch_plus.
                    if (pitchCount > -12) {
                        playing = false;
                        setPlaying(!playing);
                        pitchCount--;
                        onPitchChanged(pitchCount);
                        pitchTxt.setText("Current Pitch\n" + pitchCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        speed_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Upper bound of 100 steps, about 1.9 times the original speed when starting
                    // from 1.0.
                    if (tempoCount < 100) {
                        playing = false;
                        setPlaying(!playing);
                        // Each step adds 0.009 to the tempo factor while tempoCount counts
                        // steps in -100..100. From 1.0, ten presses give about 1.09. The float
                        // literal is widened to double, so the sum drifts slightly from exact
                        // multiples of 0.009.
                        tempo = tempo + 0.009f;
                        onTempoSelected(tempo);
                        tempoCount++;
                        speedTxt.setText("Current Tempo\n" + tempoCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        speed_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // At -100 steps the factor is about 1.0 - 100 × 0.009 = 0.1, the slowest tempo
                    // the buttons reach from 1.0.
                    if (tempoCount > -100) {
                        playing = false;
                        setPlaying(!playing);
                        tempo = tempo - 0.009f;
                        onTempoSelected(tempo);
                        tempoCount--;
                        speedTxt.setText("Current Tempo\n" + tempoCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, converting progress to a fraction: 50 becomes
                // 0.5.
                seekTo(seekBar.getProgress() / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 99 stops polling and flips the play state. This also fires for progress
                // set by the polling loop, not only for drags, since fromUser is not checked.
                if (progress == 99) {
                    stopUpdateTimeSlider();
                    Log.e("playing", playing + "");
                    setPlaying(!playing);
                }
            }
        });


        pitch_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    System.out.print("");
                    // A java.util.Timer runs off the main thread, so each tick only checks
                    // isPressed and leaves UI and native work to updateUiPitchPluse, which posts
                    // to the main looper. After the button is released, the next tick cancels the
                    // timer.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (pitch_plus.isPressed()) {
                                updateUiPitchPluse();
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 100, 200); // start after 100 ms, repeat every 200 ms while pressed

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire on release.
                return true;
            }
        });

        // Same repeat pattern as pitch_plus, stepping down through updateUiPitchMinus.
        pitch_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    System.out.print("");
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (pitch_minus.isPressed()) {
                                updateUiPitchMinus();
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 100, 200); // start after 100 ms, repeat every 200 ms while pressed

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


        // Same repeat pattern, raising the tempo through updateUiTempoPluse.
        speed_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    System.out.print("");
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (speed_plus.isPressed()) {
                                updateUiTempoPluse();
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 100, 200); // start after 100 ms, repeat every 200 ms while pressed

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Same repeat pattern, lowering the tempo through updateUiTempoMinus.
        speed_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    System.out.print("");
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (speed_minus.isPressed()) {
                                updateUiTempoMinus();
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 100, 200); // start after 100 ms, repeat every 200 ms while pressed

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

    /**
     * Posts one pitch step to the main thread, with the same bound, playback resume and database
     * write as the pitch_plus click. Each posted step checks the bound again when it runs, so
     * queued ticks cannot pass 12.
     */
    public void updateUiPitchPluse() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pitchCount < 12) {
                        playing = false;
                        setPlaying(!playing);
                        pitchCount++;
                        onPitchChanged(pitchCount);
                        pitchTxt.setText("Current Pitch\n" + pitchCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread counterpart of the pitch_minus click, checking the -12 bound when it runs.
     */
    public void updateUiPitchMinus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pitchCount > -12) {
                        playing = false;
                        setPlaying(!playing);
                        pitchCount--;
                        onPitchChanged(pitchCount);
                        pitchTxt.setText("Current Pitch\n" + pitchCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread counterpart of the speed_plus click. It adds 0.009 to the factor and one step,
     * up to 100 steps.
     */
    public void updateUiTempoPluse() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tempoCount < 100) {
                        playing = false;
                        setPlaying(!playing);
                        tempo = tempo + 0.009f;
                        onTempoSelected(tempo);
                        tempoCount++;
                        speedTxt.setText("Current Tempo\n" + tempoCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread counterpart of the speed_minus click, down to -100 steps.
     */
    public void updateUiTempoMinus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tempoCount > -100) {
                        playing = false;
                        setPlaying(!playing);
                        tempo = tempo - 0.009f;
                        onTempoSelected(tempo);
                        tempoCount--;
                        speedTxt.setText("Current Tempo\n" + tempoCount);
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitchCount), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps playing, the button icon and the native engine in step. Callers pass the new state
     * instead of toggling here.
     */
    private void setPlaying(boolean play) {

        try {
            playing = play;
            if (play) {
                btn_play_pause.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
            } else {
                btn_play_pause.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            }
            onPlayPause(playing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device's native output sample rate and frames per buffer. A missing property falls
     * back to 48000 Hz or 320 frames, so a device reporting only 44100 Hz gives the pair (44100,
     * 320).
     */
    private Pair<Integer, Integer> getDeviceAudioInfo() {
        // query additional audio info like sampling rate and buffer size
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        String samplerateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        samplerateString = samplerateString == null ? "48000" : samplerateString;
        String buffersizeString = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        buffersizeString = buffersizeString == null ? "320" : buffersizeString;
        return new Pair<>(Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString));
    }


    /**
     * Native methods implemented by the libraries loaded below.
     */
    private native void SuperpoweredExample(int samplerate, int buffersize, String path, int fileOffset, int fileLength);

    /**
     * Pauses or resumes the native player without touching the UI; setPlaying is the caller that
     * also updates the field and icon.
     */
    private native void onPlayPause(boolean play);

    /**
     * Receives the tempo factor, where 1.0 means unchanged.
     */
    private native void onTempoSelected(double tempo);

    /**
     * Shift in semitones, held in -12..12 by the buttons.
     */
    private native void onPitchChanged(int pitchShiftSemitones);

    /**
     * Position as a fraction of the track, which the slider loop multiplies by 100 for the seek
     * bar.
     */
    private native float getPositionPercent();

    /**
     * Takes a fraction in 0..1, produced from seek bar progress divided by 100.
     */
    private native void seekTo(double percentage);

    /**
     * Writes a processed copy of in to out with the given pitch and tempo; run treats true as
     * success.
     */
    private native boolean applyEffectPitch(String in, String out, int pitch, double temp);


    // Load the native libraries when the class is loaded.
    static {
        // Both libraries load when the class is loaded. A native method called before its library
        // is loaded would throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
        System.loadLibrary("SuperpoweredExample");
    }


    /**
     * Exports the current track with the current pitch and tempo on a background thread. It shows
     * a cancelable progress dialog meanwhile and opens the written file afterwards.
     */
    public class run extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TempActivity.this);
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            try {
                // The output folder is created under external storage when it does not exist yet.
                File dir1 = new File(Environment.getExternalStorageDirectory().toString()
                        + GlobleElement.DIRECTORY + "/audio");
                if (!dir1.exists()) {
                    dir1.mkdirs();
                }
                String outputPath = dir1.toString();
                String str[] = file_path.split("/");
                String name;
                // Export proceeds only when the path contains a dot after its first character.
                // Otherwise null is returned and the failure toast shows.
                if (file_path.indexOf(".") > 0) {
                    try {
                        // Strips the extension from the last path segment only when its last dot
                        // comes after any separator; for example, song.mp3 gives song.
                        name = (str[str.length - 1].lastIndexOf('.') > str[str.length - 1].lastIndexOf(File.separatorChar)) ? str[str.length - 1].substring(0, str[str.length - 1].lastIndexOf('.')) : str[str.length - 1];
                        Log.e("name>>>", name + "");


                        // Puts the settings in the name: song at pitch 3 and tempo 1.09 gives
                        // songP-3T-1.09.mp3. The tempo formatting follows the default locale, and
                        // equal settings give equal names.
                        String output_name = name + "P-" + pitchCount + "T-" + String.format("%.2f", tempo);
                        Log.e("output_path->>>", output_name + "");
                        outputFilePath = new File(outputPath, output_name + ".mp3");
                        Log.e("output_path->>>", outputFilePath.getPath());
                        // Returns the path only on success; every other path, including
                        // exceptions, falls through to null.
                        if (applyEffectPitch(file_path, outputFilePath.getPath(), pitchCount, tempo)) {
                            return outputFilePath.getPath();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, opens the file on success and reports
         * the outcome with a toast either way.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(">>>", "file made.");

            pd.dismiss();

            try {
                if (result != null) {
                    // The result is the written file's path, or null when nothing was written.
                    FileOpen.openFile(TempActivity.this, outputFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(TempActivity.this, result != null ? "Song Export Karaoke folder successfully" : "Song Export failed", Toast.LENGTH_SHORT).show();


        }
    }

}
