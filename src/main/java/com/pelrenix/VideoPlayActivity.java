/*
 * Plays one video file, or one item of a playlist passed in the intent, on a SurfaceView, with
 * buttons that step the pitch in semitones and the speed in steps of 0.009. When the screen opens
 * as a playlist, each step is written back to the playlist database. onCreate reads the extras,
 * sets up an interstitial ad with a short countdown, wires every control and calls playVideo a
 * second later; playVideo builds the MediaPlayer, and initializeSeekBar starts a once-a-second
 * position updater. The fields mediaPlayer, params, pitch, tempo and their step counters are
 * shared by the click handlers, the long-press timers, the lifecycle callbacks and checkTrail.
 * Starting an unpaid copy from its very beginning first asks the server for the trial count.
 */
package com.pelrenix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelrenix.adapter.FolderListAdapter;
import com.pelrenix.dialog.BottomDialog;
import com.pelrenix.model.AudioListModel;
import com.pelrenix.model.VideoModel;
import com.pelrenix.netUtils.DBHelper;
import com.pelrenix.netUtils.MyPreferences;
import com.pelrenix.netUtils.RequestInterface;
import com.pelrenix.netUtils.RetrofitClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself is the click listener for the play, pause, stop, pitch and speed buttons,
 * and onClick tells them apart by view id. It also receives the adapter's intercomunitor callback
 * through selectedPlaylist.
 */
public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener, FolderListAdapter.intercomunitor {
    Button pause, stop;
    /**
     * Last saved playback position in milliseconds. It is written when playback pauses, in onPause
     * and in checkVideoPlay, and read by onResume to seek the rebuilt player.
     */
    int length;
    ImageView previous, next, moreImg;
    /**
     * Null until the delayed playVideo runs, and set back to null by next, previous and stop after
     * they release it, so most uses check it first.
     */
    MediaPlayer mediaPlayer = null;
    String file_name = "";
    SurfaceView surfaceView;

    //variable set for advid add
    private static final String TAG = "VideoPlayActivity";
    /**
     * Interstitial ad, loaded by startGame and shown from onBackPressed when the payment flag is
     * empty.
     */
    private InterstitialAd interstitialAd;
    /**
     * Length in milliseconds of the countdown that startGame restarts each time it runs.
     */
    private static final long GAME_LENGTH_MILLISECONDS = 3000;

    DBHelper db;
    MyPreferences myPreferences;

    /**
     * True from resumeGame until the countdown finishes; onResume restarts the countdown only
     * while this is set.
     */
    private boolean gameIsInProgress;
    /**
     * Remaining countdown time, refreshed on every 50 ms tick, so onResume can continue with what
     * was left instead of the full length.
     */
    private long timerMilliseconds;
    private CountDownTimer countDownTimer;

    /**
     * Handler and runnable of the once-a-second seek bar updater; mRunnable is replaced by each
     * initializeSeekBar call and removed by stop and onDestroy.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    TextView pitchTxt, speedTxt, title;
    @BindView(R.id.seekBar1)
    SeekBar seekBar;
    @BindView(R.id.speed_plus)
    ImageView speedPlus;
    @BindView(R.id.pitch_plus)
    ImageView pitchPlus;
    @BindView(R.id.speed_minus)
    ImageView speedMinus;
    @BindView(R.id.pitch_minus)
    ImageView pitchMinus;
    @BindView(R.id.btnPlay)
    ImageView btnPlay;
    @BindView(R.id.main)
    LinearLayout main;

    /**
     * Pitch factor for PlaybackParams, computed as 2 to the power pitchCount/12; 1 leaves the
     * pitch unchanged.
     */
    float pitch = 1;
    /**
     * Speed factor for PlaybackParams, moved by 0.009 per step, so ten steps up give 1.09 and ten
     * steps down give 0.91.
     */
    float tempo = 1;
    /**
     * Step counters shown in the labels and stored per playlist item; the handlers keep pitchCount
     * within -12..12 and tempoCount within -100..100.
     */
    int pitchCount = 0, tempoCount = 0;
    /**
     * current holds the newly computed pitch factor before it is copied into pitch; difference is
     * the absolute change between the old and new factor.
     */
    float current = 0, difference = 0;
    /**
     * Milliseconds without interaction before the control panel main is hidden.
     */
    int framTimeout = 10000;
    /**
     * Bound to the thread that constructs the activity; it runs the auto-hide runnable, and the
     * long-press timers remove that runnable through it.
     */
    final Handler handler = new Handler();
    /**
     * Path of the file being played; next and previous change it before calling playVideo, which
     * reads it.
     */
    String inputFileAbsolutePath = "";
    /**
     * Playlist items from the intent; stays empty unless type is "playlist", and is indexed by
     * possition.
     */
    ArrayList<VideoModel> data = new ArrayList<>();
    /**
     * The auto-hide runnable currently posted, kept so that chekMainLayoutVisible, the long-press
     * timers and onDestroy can remove it.
     */
    Runnable runnableThread;
    /**
     * Index of the current item in data, moved by one by next and previous within 0..size-1.
     */
    int possition;
    /**
     * Passed unchanged to BottomDialog.newInstance by showBottomSheet.
     */
    AudioListModel audioListModel;
    /**
     * Playback parameters read from the player on API 23 and above; pitch and speed are set on
     * this object and reach the player only through setPlaybackParams.
     */
    PlaybackParams params;
    /**
     * Intent extra "type"; the value "playlist" enables next and previous, the stored per-item
     * settings and the database writes on every step.
     */
    String type = "";


    /**
     * Reads the intent, prepares the ad countdown and wires all controls; the player itself is
     * built one second later by playVideo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // ButterKnife fills the @BindView fields from the layout, so this call must follow
        // setContentView.
        ButterKnife.bind(this);
        mHandler = new Handler();
        db = new DBHelper(this);
        myPreferences = new MyPreferences(VideoPlayActivity.this);

        pitchTxt = findViewById(R.id.pitch);
        speedTxt = findViewById(R.id.speed);
        moreImg = findViewById(R.id.more_img);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        surfaceView = findViewById(R.id.surfaceView1);
        title = findViewById(R.id.title);

        // Any exception in this block is printed and skipped. For example, a missing "type" extra
        // makes equals throw, which leaves the path empty and the title unset.
        try {
            Intent intent = getIntent();
            Bundle bundle = getIntent().getExtras();
            type = intent.getStringExtra("type");
            if (intent.getStringExtra("type").equals("playlist")) {
                data = (ArrayList<VideoModel>) bundle.getSerializable("data");
                possition = bundle.getInt("possition", 0);
                // possition defaults to 0; an index outside data throws, and the outer catch
                // abandons the rest of this block.
                inputFileAbsolutePath = data.get(possition).getPath();
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
                try {
                    // The "" + value concatenation turns a null setting into "null", which fails
                    // to parse and falls back to 0, as do the other three fields below.
                    pitchCount = Integer.parseInt("" + data.get(possition).getPitch_setting());
                } catch (NumberFormatException e) {
                    pitchCount = 0;
                    e.printStackTrace();
                }
                try {
                    tempoCount = Integer.parseInt("" + data.get(possition).getSpeed_setting());
                } catch (NumberFormatException e) {
                    tempoCount = 0;
                    e.printStackTrace();
                }
                try {
                    // The tempo factor is read from the item's album value and the pitch factor
                    // from its video_id value; anything unparsable falls back to 1, meaning
                    // unchanged.
                    tempo = Float.parseFloat("" + data.get(possition).getAlbum());
                } catch (NumberFormatException e) {
                    tempo = 1;
                    e.printStackTrace();
                }
                try {
                    pitch = Float.parseFloat("" + data.get(possition).getVideo_id());
                } catch (NumberFormatException e) {
                    pitch = 1;
                    e.printStackTrace();
                }

                Log.d("TAG", "onCreate: " + tempoCount);
                Log.d("TAG", "p: " + pitchCount);
            } else {
                // A single file has no neighbours, so the arrows are hidden and the path comes
                // from the "file_path" extra.
                next.setVisibility(View.INVISIBLE);
                previous.setVisibility(View.INVISIBLE);
                inputFileAbsolutePath = intent.getStringExtra("file_path");
            }

            // Only the last path segment is shown as the title, for example "clip.mp4" for
            // "/storage/movies/clip.mp4".
            File getFile = new File(inputFileAbsolutePath);
            file_name = getFile.getName();
            title.setText(file_name);
            Log.e("file_path->>>", "" + inputFileAbsolutePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Initialises the Google Mobile Ads SDK with the app id string before the interstitial
            // is created.
            MobileAds.initialize(this, "" + getResources().getString(R.string.app_interstitial_id));

            // Create the InterstitialAd and set it up.
            this.interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            // Each time the interstitial is closed, startGame loads a new ad if needed and
            // restarts the countdown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startGame();
                }
            });
            // The first call requests an ad and starts the countdown of GAME_LENGTH_MILLISECONDS.
            startGame();
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.pitch_plus).setOnClickListener(this);
        findViewById(R.id.pitch_minus).setOnClickListener(this);
        findViewById(R.id.speed_plus).setOnClickListener(this);
        findViewById(R.id.speed_minus).setOnClickListener(this);
        pause = findViewById(R.id.pause);
        stop = findViewById(R.id.stop);

        pause.setOnClickListener(this);
        stop.setOnClickListener(this);
        findViewById(R.id.down).setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar1);
        // This local handler shadows the field. Because playVideo runs one second after onCreate,
        // mediaPlayer stays null until then, and the play button does nothing in that time.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                playVideo();
            }
        }, 1000);


        // Starts the first auto-hide countdown, so the panel disappears after framTimeout ms
        // without a touch.
        chekMainLayoutVisible();

        moreImg.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View v) {
                try {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(VideoPlayActivity.this, v);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.more, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the "more" item is handled, and the listener returns false for
                            // every item.
                            switch (item.getItemId()) {
                                case R.id.more:
                                    // The bottom sheet opens when the payment flag is "1" or when
                                    // trial_count is below Trail. For example, 2 against 3 opens
                                    // it, while 3 against 3 goes to payment. A non-numeric count
                                    // makes parseInt throw, and the outer catch then shows
                                    // nothing.
                                    if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                                        showBottomSheet();
                                    } else if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                                        showBottomSheet();
                                    } else {
                                        // Both expiry_flag branches pause any running playback,
                                        // switch to the play icon and open PayNowActivity.
                                        if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                            }

                                            Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        } else {
                                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                            }

                                            Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last item has no successor; with three items, possition 2 shows "No More".
                if (data.size() == possition + 1) {
                    Toast.makeText(VideoPlayActivity.this, "No More", Toast.LENGTH_SHORT).show();
                } else {
                    // The old player is released, and clearing the field makes playVideo build a
                    // fresh player for the new path.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    // The seek bar is emptied and the surface hidden until playVideo sets them up
                    // again for the new item.
                    seekBar.setMax(0);
                    surfaceView.setVisibility(View.GONE);
                    possition += 1;
                    // The path must change before playVideo, which opens whatever
                    // inputFileAbsolutePath holds.
                    inputFileAbsolutePath = data.get(possition).getPath();
                    File getFile = new File(inputFileAbsolutePath);
                    file_name = getFile.getName();
                    title.setText(file_name);
                    // Counters and the tempo factor restart for the newly selected item. The
                    // per-item settings read in onCreate apply only to the item the screen opened
                    // with.
                    pitchCount = 0;
                    tempoCount = 0;
                    tempo = 1;
                    pitchTxt.setText("Current Pitch" + "\n" + "0");
                    speedTxt.setText("Current Tempo" + "\n" + "0");
                    // Since mediaPlayer is now null, playVideo builds a new player. With both
                    // counters at zero, it applies no pitch or speed and leaves a playlist item
                    // paused.
                    playVideo();
                }

            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first item has no predecessor, so possition 0 shows "No More".
                if (possition == 0) {
                    Toast.makeText(VideoPlayActivity.this, "No More", Toast.LENGTH_SHORT).show();
                } else {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    seekBar.setMax(0);
                    surfaceView.setVisibility(View.GONE);
                    // Mirrors next: release the player, move the index, reset the counters and let
                    // playVideo open the new path.
                    possition -= 1;
                    inputFileAbsolutePath = data.get(possition).getPath();
                    File getFile = new File(inputFileAbsolutePath);
                    file_name = getFile.getName();
                    title.setText(file_name);
                    pitchCount = 0;
                    tempoCount = 0;
                    tempo = 1;
                    pitchTxt.setText("Current Pitch" + "\n" + "0");
                    speedTxt.setText("Current Tempo" + "\n" + "0");
                    playVideo();
                }

            }
        });
        try {
            // PlaybackParams, which carries pitch and speed, exists only from API 23, so older
            // devices get a one-time notice whose OK button just closes it.
            if (Build.VERSION.SDK_INT < 23) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("Pitch and Tempo gives Batter Result Above Lolipop Version 5.1");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.create().show();
            }
            // The play button listener is set inside this try, after the notice.
            btnPlay.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the counters read from the playlist item, or 0 for a single file.
        pitchTxt.setText("Current Pitch\n" + pitchCount);
        speedTxt.setText("Current Tempo\n" + tempoCount);

        // Progress is in seconds, because initializeSeekBar sets the max to the duration divided
        // by 1000; a drag to 42 seeks to 42000 ms. Progress set by the updater has fromUser false
        // and does not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (mediaPlayer != null && fromUser)
                        mediaPlayer.seekTo(progress * 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A tap on the video restarts the hide countdown and then toggles the control panel.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chekMainLayoutVisible();
                    if (main.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.GONE);
                    } else {
                        main.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Holding the button starts a Timer that fires after 100 ms and then every 200 ms on a
        // background thread. Each tick steps the pitch through updateUiPitchPluse, which posts the
        // work to the main thread, and removes the hide runnable so the panel stays visible. Once
        // the button is released, the timer cancels itself and restarts the hide countdown.
        // Returning true consumes the long press, so the single-step click does not also fire.
        pitchPlus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // repeat the step every 200 ms while the button stays pressed
                        try {
                            System.out.print("");
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (pitchPlus.isPressed()) {
                                        updateUiPitchPluse();
                                        if (handler != null) {
                                            handler.removeCallbacks(runnableThread);
                                        }
                                    } else {
                                        timer.cancel();
                                        chekMainLayoutVisible();
                                    }
                                }
                            }, 100, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });

        // Same repeat-while-pressed loop as pitchPlus, stepping the pitch down through
        // updateUiPitchMinus.
        pitchMinus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // repeat the step every 200 ms while the button stays pressed
                        try {
                            System.out.print("");
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (pitchMinus.isPressed()) {
                                        updateUiPitchMinus();
                                        if (handler != null) {
                                            handler.removeCallbacks(runnableThread);
                                        }
                                    } else {
                                        timer.cancel();
                                        chekMainLayoutVisible();
                                    }
                                }
                            }, 100, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        // Same repeat-while-pressed loop, stepping the speed up through updateUiTempoPluse.
        speedPlus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // repeat the step every 200 ms while the button stays pressed
                        try {
                            System.out.print("");
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (speedPlus.isPressed()) {
                                        updateUiTempoPluse();
                                        if (handler != null) {
                                            handler.removeCallbacks(runnableThread);
                                        }
                                    } else {
                                        timer.cancel();
                                        chekMainLayoutVisible();
                                    }
                                }
                            }, 100, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });

        // Same repeat-while-pressed loop, stepping the speed down through updateUiTempoMinus.
        speedMinus.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // repeat the step every 200 ms while the button stays pressed
                        try {
                            System.out.print("");
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (speedMinus.isPressed()) {
                                        updateUiTempoMinus();
                                        if (handler != null) {
                                            handler.removeCallbacks(runnableThread);
                                        }
                                    } else {
                                        timer.cancel();
                                        chekMainLayoutVisible();
                                    }
                                }
                            }, 100, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
    }


    /**
     * Posts a runnable that hides the control panel after framTimeout ms, in place of the one
     * posted before, which is kept in runnableThread.
     */
    public void chekMainLayoutVisible() {
        try {
            // Removing the earlier runnable leaves only one pending hide. Taps at 0 s and 4 s
            // therefore hide the panel at 14 s, not at 10 s.
            handler.removeCallbacks(runnableThread);
            // The assignment inside the call stores the new runnable, so the next call, the
            // long-press timers and onDestroy can cancel it.
            handler.postDelayed(runnableThread = new Runnable() {
                public void run() {
                    if (main.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.GONE);
                    }
                    if (handler != null) {
                        handler.removeCallbacks(runnableThread);
                    }
                }
            }, framTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new ad is requested only when none is loading or loaded, so repeated calls do not stack
     * requests; the countdown restarts either way.
     */
    private void startGame() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
        resumeGame(GAME_LENGTH_MILLISECONDS);
    }

    /**
     * Marks the countdown as running and starts it for the given time, which is the full length
     * from startGame or the remainder from onResume.
     */
    private void resumeGame(long milliseconds) {
        gameIsInProgress = true;
        timerMilliseconds = milliseconds;
        // Create a new timer for the correct length and start it.
        createTimer(milliseconds);
        countDownTimer.start();
    }

    /**
     * The old timer is cancelled first so that two countdowns never write timerMilliseconds at
     * once; ticks arrive every 50 ms.
     */
    private void createTimer(long milliseconds) {
        // Create the timer that tracks the remaining time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(milliseconds, 50) {
            @Override
            public void onTick(long millisUnitFinished) {
                timerMilliseconds = millisUnitFinished;
            }

            @Override
            public void onFinish() {
                gameIsInProgress = false;
            }
        };
    }

    /**
     * Users whose payment flag is empty are shown the interstitial, or trigger another ad load if
     * none is ready; the activity finishes in every case.
     */
    @Override
    public void onBackPressed() {
        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("")) {
            showInterstitial();
        }
        finish();
    }

    /**
     * If the ad is not loaded yet, startGame requests one and restarts the countdown instead.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise restart the game.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startGame();
        }
    }

    /**
     * Removes both posted runnables so that neither touches views or the player after destruction,
     * then releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                handler.removeCallbacks(runnableThread);
            }
            mHandler.removeCallbacks(mRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position of a playing video before pausing it; checkVideoPlay then sets the play
     * icon and stores the position again. The countdown is cancelled, and onResume continues it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    length = mediaPlayer.getCurrentPosition();
                    Log.e("length->>", "" + length);
                    mediaPlayer.pause();
                }
                checkVideoPlay();
            }
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new player is built only if one existed before, and that one is released. It
            // restarts from the saved position.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                // MediaPlayer.create prepares the file synchronously and returns null if that
                // fails; the following seekTo then throws and is caught below.
                mediaPlayer = MediaPlayer.create(VideoPlayActivity.this, Uri.parse(inputFileAbsolutePath));
                mediaPlayer.seekTo(length);
                // After a one-second delay, the new player is attached to the surface at the fixed
                // 176 by 144 buffer size and started, and the icon is synced.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            SurfaceHolder holder = surfaceView.getHolder();
                            holder.setFixedSize(176, 144);
                            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                            mediaPlayer.setDisplay(holder);
                            mediaPlayer.start();
                            checkVideoPlay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            // A countdown that was cut short resumes with its remaining time. For example, pausing
            // with 1200 ms left resumes with 1200 ms.
            if (gameIsInProgress) {
                resumeGame(timerMilliseconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("length->>", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds and prepares the player for inputFileAbsolutePath. If a player is still set, the call
     * only resets and releases it and builds nothing, so callers that want new playback set the
     * field to null first, as next, previous and stop do.
     */
    public void playVideo() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            } else {
                try {
                    // The surface is shown again, since next and previous hide it while switching.
                    surfaceView.setVisibility(View.VISIBLE);

                    getWindow().setFormat(PixelFormat.UNKNOWN);

                    // A null result from create makes the next call throw, and the error is logged
                    // under the file_path tag.
                    mediaPlayer = MediaPlayer.create(VideoPlayActivity.this, Uri.parse(inputFileAbsolutePath));
                    SurfaceHolder holder = surfaceView.getHolder();
                    // The surface buffer is fixed at 176 by 144 pixels, and the player draws into
                    // this holder.
                    holder.setFixedSize(176, 144);
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    mediaPlayer.setDisplay(holder);
                    // This sets the max in milliseconds; initializeSeekBar, called at the end,
                    // replaces it with seconds.
                    seekBar.setMax(mediaPlayer.getDuration());

                    // getPlaybackParams exists only from API 23; below that, params stays null and
                    // the pitch and speed paths skip it.
                    if (Build.VERSION.SDK_INT >= 23) {
                        params = mediaPlayer.getPlaybackParams();
                    }

                    // Only playlist items restore their stored steps. For example, pitchCount 3
                    // gives 2^(3/12) ≈ 1.189, and tempoCount -5 gives 1 - 0.045 = 0.955.
                    if (type.equals("playlist")) {
                        if (pitchCount != 0) {
                            current = Float.parseFloat("" + Math.pow(2.0, pitchCount / 12.0));
                            pitch = current;
                            pitchTxt.setText("Current Pitch" + "\n" + pitchCount);
                        }

                        if (tempoCount != 0) {
                            tempo = 1 + 0.009f * tempoCount;
                            speedTxt.setText("Current Tempo" + "\n" + tempoCount);
                        }

                        // The restored values go into params only; they reach the player when the
                        // play button or checkTrail calls setPlaybackParams.
                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            if (pitchCount != 0) {
                                params.setPitch(pitch);
                            }
                            if (tempoCount != 0) {
                                params.setSpeed(tempo);
                            }
                        }

                        // Starting and pausing at once leaves the playlist item paused, with the
                        // play icon shown; a single file is left prepared but not started here.
                        mediaPlayer.start();
                        try {
                            mediaPlayer.pause();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    }
                    // The seek bar updater starts only after a player exists, because
                    // initializeSeekBar reads its duration.
                    getAudioStats();
                    initializeSeekBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("file_path->>>", "error : " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles playback. On resume with the payment flag "1", the stored pitch and speed
            // are applied first on API 23 and above. For other users, a position above 1 ms
            // resumes directly, while playback from the start (0 or 1 ms) goes through checkTrail.
            // For example, a fresh file asks the server, and a file paused at 5000 ms plays at
            // once.
            case R.id.btnPlay:
                try {
                    Log.d("else", "onClick:112");
                    if (mediaPlayer != null) {
                        Log.d("else", "onClick:11");
                        if (!mediaPlayer.isPlaying()) {
                            // The pause icon is set before any path starts playback, including the
                            // checkTrail path that waits for the server.
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                            if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                                Log.d("=>", "onClick: if is not playing");
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (pitchCount != 0) {
                                        params.setPitch(pitch);
                                    }
                                    if (tempoCount != 0) {
                                        params.setSpeed(tempo);
                                    }
                                    mediaPlayer.setPlaybackParams(params);
                                }
                                mediaPlayer.start();
                            } else {
                                if (mediaPlayer.getCurrentPosition() > 1) {
                                    mediaPlayer.start();
                                } else {
                                    checkTrail();
                                }
                            }
                        } else {
                            Log.d("=>", "onClick: if is  playing");
                            // Saving the position here lets onResume continue from the same point.
                            length = mediaPlayer.getCurrentPosition();
                            mediaPlayer.pause();
                            Log.d("=>", "onClick: if is  pause");
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the toggle is only logged, and the icon keeps whatever it
                    // was last set to.
                    Log.d("else", "onClick: 1");
                }
                break;
            case R.id.pause:
                try {
                    // Pauses without changing the icon or length; if the player is null, the
                    // exception is caught and printed.
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pitch_minus:
                try {
                    // Lower limit -12 gives a pitch factor of 0.5. A step from 0 to -1 gives
                    // 2^(-1/12) ≈ 0.944.
                    if (pitchCount > -12) {
                        pitchCount = pitchCount - 1;
                        current = Float.parseFloat("" + Math.pow(2.0, pitchCount / 12.0));
                        difference = Float.parseFloat("" + (pitch - current));
                        difference = difference < 0 ? difference * -1 : difference;
                        pitch = current;
                        pitchTxt.setText("Current Pitch" + "\n" + pitchCount);

                        // The new pitch goes into params only when a player exists on API 23 or
                        // above.
                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setPitch(pitch);
                        }
                        // Every step stores all four values for the current playlist item, so
                        // reopening the item restores them through onCreate.
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        // A playing video gets the new params at once and keeps playing; a paused
                        // one stays paused and receives them when play is pressed.
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        // Syncs the icon with the player state and stores the position if it is
                        // paused.
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.pitch_plus:
                try {
                    // Upper limit 12 gives a pitch factor of 2.0. A step from 0 to 1 gives
                    // 2^(1/12) ≈ 1.059.
                    if (pitchCount < 12) {
                        pitchCount++;
                        current = Float.parseFloat("" + Math.pow(2.0, pitchCount / 12.0));
                        difference = Float.parseFloat("" + (pitch - current));
                        difference = difference < 0 ? difference * -1 : difference;
                        pitch = current;
                        pitchTxt.setText("Current Pitch" + "\n" + pitchCount);

                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setPitch(pitch);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.speed_minus:

                try {
                    // Lower limit -100 gives 1 - 0.9 = 0.1. Because the steps are float additions,
                    // rounding can make tempo drift slightly from 1 + 0.009 × tempoCount.
                    if (tempoCount > -100) {
                        tempo -= 0.009f;
                        tempoCount = tempoCount - 1;
                        speedTxt.setText("Current Tempo" + "\n" + tempoCount);

                        // This handler checks only the API level before touching params.
                        if (Build.VERSION.SDK_INT >= 23) {
                            params.setSpeed(tempo);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.speed_plus:

                try {
                    // Upper limit 100 gives a speed factor of about 1.9, with the same float drift
                    // as speed_minus.
                    if (tempoCount < 100) {
                        tempo += 0.009f;
                        tempoCount = tempoCount + 1;
                        speedTxt.setText("Current Tempo" + "\n" + tempoCount);
                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setSpeed(tempo);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Stop tears the player down, stops the seek updater and sets the field to null. One
            // second later, playVideo builds a fresh player at the start of the same path, keeping
            // the current counters and tempo.
            case R.id.stop:
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                    }
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            playVideo();
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    protected void getAudioStats() {
        try {
            int dur = mediaPlayer.getDuration();
            int elapsed = mediaPlayer.getCurrentPosition();
            int remaining = dur - elapsed;

            int dSeconds = dur / 1000;
            int rSeconds = remaining / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the long-press Timer thread, so the step is posted to the main looper, where
     * views and the player are touched. Unlike the click handler, it pushes params into the player
     * on API 23 and above before checking whether playback is running.
     */
    public void updateUiPitchPluse() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                //Update UI
                try {
                    if (pitchCount < 12) {
                        pitchCount++;
                        current = Float.parseFloat("" + Math.pow(2.0, pitchCount / 12.0));
                        difference = Float.parseFloat("" + (pitch - current));
                        difference = difference < 0 ? difference * -1 : difference;
                        pitch = current;
                        pitchTxt.setText("Current Pitch" + "\n" + pitchCount);

                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setPitch(pitch);
                            mediaPlayer.setPlaybackParams(params);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread version of the pitch_minus step for the long-press timer; it also stops at -12.
     */
    public void updateUiPitchMinus() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                //Update UI
                try {
                    if (pitchCount > -12) {
                        pitchCount--;
                        current = Float.parseFloat("" + Math.pow(2.0, pitchCount / 12.0));
                        difference = Float.parseFloat("" + (pitch - current));
                        difference = difference < 0 ? difference * -1 : difference;
                        pitch = current;
                        pitchTxt.setText("Current Pitch" + "\n" + pitchCount);

                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setPitch(pitch);
                            mediaPlayer.setPlaybackParams(params);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread version of the speed_plus step for the long-press timer; it also stops at 100.
     */
    public void updateUiTempoPluse() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                //Update UI
                try {
                    if (tempoCount < 100) {
                        tempo += 0.009f;
                        tempoCount = tempoCount + 1;
                        speedTxt.setText("Current Tempo" + "\n" + tempoCount);

                        if (mediaPlayer != null && Build.VERSION.SDK_INT >= 23) {
                            params.setSpeed(tempo);
                            mediaPlayer.setPlaybackParams(params);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread version of the speed_minus step for the long-press timer; it also stops at -100.
     */
    public void updateUiTempoMinus() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                //Update UI
                try {
                    if (tempoCount > -100) {
                        tempo -= 0.009f;
                        tempoCount = tempoCount - 1;
                        speedTxt.setText("Current Tempo" + "\n" + tempoCount);

                        if (Build.VERSION.SDK_INT >= 23) {
                            params.setSpeed(tempo);
                            mediaPlayer.setPlaybackParams(params);
                        }
                        if (type.equals("playlist")) {
                            db.UpdatePlayList(data.get(possition).getId(), String.valueOf(pitchCount), String.valueOf(pitch), String.valueOf(tempoCount), String.valueOf(tempo));
                        }
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.setPlaybackParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        } else {
                            mediaPlayer.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        }
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    protected void initializeSeekBar() {
        try {
            // Max in whole seconds; a duration of 185000 ms gives 185, matching the seconds the
            // updater posts as progress.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            // The updater of the previous player is removed, so only one runs.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000; // In seconds
                            seekBar.setProgress(mCurrentPosition);
                            getAudioStats();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The runnable reschedules itself even when mediaPlayer is null. It stops only
                    // when stop, the next player's set-up or onDestroy removes mRunnable.
                    mHandler.postDelayed(mRunnable, 1000);
                }
            };
            // The first update runs one second after the set-up; each run then schedules the next.
            mHandler.postDelayed(mRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the icon to match the player. When paused, it also stores the position in length, which
     * onResume seeks to.
     */
    public void checkVideoPlay() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                } else {
                    length = mediaPlayer.getCurrentPosition();
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Asks the server to count one trial use for the stored user id and shows a cancelable
     * "Loading" dialog until the answer arrives. On failure, the dialog closes and nothing starts.
     */
    public void checkTrail() {
        //progressBar
        final ProgressDialog pd = new ProgressDialog(VideoPlayActivity.this);
        pd.setMessage("Loading");
        pd.setCancelable(true);
        pd.show();
        RequestInterface api = RetrofitClient.getClient().create(RequestInterface.class);
        final Call<ResponseBody> call = api.updateTrailCount(myPreferences.getPreferences(MyPreferences.id));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();

                try {
                    // Retrofit gives a null body for an unsuccessful response; the call on it then
                    // throws, and the outer catch logs the error.
                    String str = response.body().string();
                    JSONObject object = new JSONObject(str);
                    try {
                        // The returned trial_count and Trail are stored as strings, and the "more"
                        // menu compares them later.
                        myPreferences.setPreferences(MyPreferences.trial_count, "" + object.getString("trial_count"));
                        myPreferences.setPreferences(MyPreferences.Trail, "" + object.getString("Trail"));
                        // Playback is allowed while trial_count is at most Trail. For example, 3
                        // against 3 plays and 4 against 3 leaves. The "more" menu uses a strict
                        // "below" instead.
                        if (object.getInt("trial_count") <= object.getInt("Trail")) {

                            Log.d("==>>>", "if");
                            Log.d("=>", "onClick: if is not playing");
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (pitchCount != 0) {
                                    params.setPitch(pitch);
                                }
                                if (tempoCount != 0) {
                                    params.setSpeed(tempo);
                                }
                                mediaPlayer.setPlaybackParams(params);
                            }
                            mediaPlayer.start();
                        } else {
                            Log.d("==>>>", "else");
                            Intent intent = new Intent(VideoPlayActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task, so MainActivity
                            // becomes its only screen, and this activity then finishes.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error==>>>", "" + e.getLocalizedMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error==>>>", "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
            }
        });
    }

    /**
     * Wraps the current file's path and name in a new VideoModel with an empty album and passes
     * it, together with audioListModel, the "2" argument and two zeros, to a new BottomDialog.
     */
    public void showBottomSheet() {
        VideoModel videoModel = new VideoModel();
        videoModel.setAlbum("");
        videoModel.setPath("" + inputFileAbsolutePath);
        videoModel.setName("" + file_name);
        BottomDialog.newInstance(audioListModel, "2", videoModel, 0, 0).show(getSupportFragmentManager(), "BottomDialog");
    }

    /**
     * Callback from FolderListAdapter's intercomunitor interface: it shows a new BottomDialog
     * under the tag "BottomDialog" and calls its DialogDissmiss right after show.
     */
    @Override
    public void selectedPlaylist() {
        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.show(getSupportFragmentManager(), "BottomDialog");
        bottomDialog.DialogDissmiss();
    }
}
