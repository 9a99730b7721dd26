/*
 * Drives one player screen under Robolectric the way the app's file list would, with the file path
 * and the screen chosen by system properties. It prints the resulting state rather than asserting
 * anything. The audio path idles the main looper around one play tap. The video path waits out the
 * player set-up and then polls in real time, so a server reply has time to arrive.
 */
package com.pelrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts one screen for one file, as the app's file list does, presses play once and prints what
 * the screen then shows. Surefire runs it only when named:
 * mvn -q test -Dtest=Launch -Dscreen=audio -Dfile=/path/song.wav
 * mvn -q test -Dtest=Launch -Dscreen=video -Dfile=/path/clip.mp4 (with stubs/TrialServer.java running)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        // Without -Dfile, the path extra is null.
        Intent intent = new Intent().putExtra("type", "file").putExtra("file_path", System.getProperty("file"));
        // Any screen value other than "video", including none, opens the audio screen.
        if ("video".equals(System.getProperty("screen"))) {
            launchVideo(intent);
            return;
        }
        TempActivity activity = Robolectric.buildActivity(TempActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\ntitle: " + activity.getSupportActionBar().getTitle());
        System.out.println("playing: " + activity.playing);
        print(activity);
    }

    /**
     * Waits past the screen's 1 s player set-up, presses play, then gives the trial server up to
     * 5 s to answer.
     */
    private static void launchVideo(Intent intent) throws InterruptedException {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        System.out.println("\nplayer built: " + (activity.mediaPlayer != null));
        activity.findViewById(R.id.btnPlay).performClick();
        // Polls 50 times at 100 ms, about 5 s, stopping early once the screen is finishing or the
        // player reports playing. Idling after each sleep runs any work posted to the main thread
        // in the meantime.
        for (int i = 0; i < 50 && !activity.isFinishing() && !(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("playing: " + (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()));
        System.out.println("finishing: " + activity.isFinishing());
        print(activity);
    }

    private static void print(Activity activity) {
        // Line breaks in the labels are replaced so that each value prints on one line.
        System.out.println("pitch: " + ((TextView) activity.findViewById(R.id.pitch)).getText().toString().replace('\n', ' '));
        System.out.println("tempo: " + ((TextView) activity.findViewById(R.id.speed)).getText().toString().replace('\n', ' '));
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        System.out.println("seek bar: " + seekBar.getProgress() + " of " + seekBar.getMax());
        // Reports the short class name of the first activity the screen started, if any.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.getComponent().getShortClassName()));
    }
}
