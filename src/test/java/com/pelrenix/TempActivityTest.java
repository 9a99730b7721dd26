/*
 * Exercises the audio player screen under Robolectric. It covers opening a single file or a
 * playlist entry, stepping through a playlist, play and pause, the pitch and tempo taps and their
 * limits, the seek bar, the More gate and leaving the screen. Private engine methods are reached
 * by reflection, and real time passes through Thread.sleep so the engine's position can be
 * sampled. Each test starts with empty preferences and an empty database, which the expected row
 * ids and trial state depend on.
 */
package com.pelrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrenix.model.AudioListModel;
import com.pelrenix.netUtils.DBHelper;
import com.pelrenix.netUtils.MyPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup runs the activity through create, start and resume; idling the main looper then runs
     * whatever those callbacks posted.
     */
    private TempActivity open(Intent intent) {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private TempActivity openFile(String name) throws Exception {
        File song = TestFiles.wav(folder.newFile(name), 2);
        return open(new Intent().putExtra("type", "file").putExtra("file_path", song.getPath()));
    }

    /**
     * Opens a playlist of two songs at the first; the first has row id 1 with the given settings.
     */
    private TempActivity openPlaylist(String pitch, String speed, String factor) throws Exception {
        ArrayList<AudioListModel> data = new ArrayList<>();
        for (String name : new String[]{"one.wav", "two.wav"}) {
            File song = TestFiles.wav(folder.newFile(name), 2);
            // Songs are inserted in order, so in an empty table the first gets row id 1 and the
            // second gets 2, which the model ids set below copy.
            new DBHelper(org.robolectric.RuntimeEnvironment.getApplication())
                    .addToPlayList("mine", name, song.getPath(), factor, pitch, speed, "audio");
            AudioListModel model = new AudioListModel();
            model.setId(String.valueOf(data.size() + 1));
            model.setPath(song.getPath());
            model.setPitch_setting(pitch);
            model.setSpeed_setting(speed);
            // The factor goes in album, matching where addToPlayList stores it above.
            model.setAlbum(factor);
            data.add(model);
        }
        // Both entries carry the same settings, and the screen opens at index 0.
        return open(new Intent().putExtra("type", "playlist").putExtra("data", data).putExtra("possition", 0));
    }

    /**
     * Finds the first declared method with this name, ignoring overloads, and makes it callable
     * even when private; a missing name throws NoSuchMethodException.
     */
    private static Object engine(TempActivity activity, String method, Object... args) throws Exception {
        for (Method m : TempActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Samples the position 150 ms apart and returns true only if it grew, so a paused or stopped
     * engine gives false.
     */
    private static boolean engineMoves(TempActivity activity) throws Exception {
        float before = (Float) engine(activity, "getPositionPercent");
        Thread.sleep(150);
        return (Float) engine(activity, "getPositionPercent") > before;
    }

    private static String text(TempActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the play button's image was created from, which shows whether
     * play or pause is drawn.
     */
    private static int icon(TempActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private static void click(TempActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Reads row id 1, the first entry that openPlaylist inserted, as the screen has saved it.
     */
    private static String[] savedRow(TempActivity activity) {
        Cursor cursor = new DBHelper(activity).getReadableDatabase().rawQuery(
                "SELECT pitch_setting, speed_setting, album FROM playlist_item WHERE id = ?", new String[]{"1"});
        cursor.moveToFirst();
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        cursor.close();
        return row;
    }

    @Test
    public void opensOneFile() throws Exception {
        TempActivity activity = openFile("song.wav");
        assertEquals("song.wav", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous).getVisibility());
        // The engine knows the file's length, so a seek lands on that fraction of it.
        engine(activity, "seekTo", 0.5);
        assertEquals(0.5f, (Float) engine(activity, "getPositionPercent"), 0.001f);
    }

    @Test
    public void opensPlaylistEntryWithItsSettings() throws Exception {
        TempActivity activity = openPlaylist("3", "10", "1.09");
        // The stored step counts show in the labels, and the tempo factor comes from album, 1.09
        // here.
        assertEquals("Current Pitch\n3", text(activity, R.id.pitch));
        assertEquals("Current Tempo\n10", text(activity, R.id.speed));
        assertEquals(1.09, activity.tempo, 1e-9);
        // A playlist shows next and previous, which a single file keeps invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void nextAndPreviousStepThroughPlaylistAndStopAtEnds() throws Exception {
        TempActivity activity = openPlaylist("3", "10", "1.09");
        // At index 0, previous stays put and only shows a toast.
        click(activity, R.id.previous, 1);
        assertEquals("No more", ShadowToast.getTextOfLatestToast());
        // Kept so the test can check that moving to the next entry removes the old slider callback
        // from the handler.
        Runnable firstSlider = activity.doUpdateTimeSlider;
        click(activity, R.id.next, 1);
        assertEquals("two.wav", activity.getSupportActionBar().getTitle());
        // The second entry was stored with pitch 3 as well, yet the label shows 0 after next.
        assertEquals("Current Pitch\n0", text(activity, R.id.pitch));
        assertFalse(activity.timeSliderHandler.hasCallbacks(firstSlider));
        // Cleared so that the next toast check sees only the toast from the second next.
        ShadowToast.reset();
        click(activity, R.id.next, 1);
        assertEquals("two.wav", activity.getSupportActionBar().getTitle());
        assertEquals("No more", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.previous, 1);
        assertEquals("one.wav", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void nextItemStartsFromNeutralTempo() throws Exception {
        // After next, one tempo tap gives count 1 and factor 1 + 0.009 = 1.009, not the entry's
        // stored 1.09 plus a step.
        TempActivity activity = openPlaylist("0", "10", "1.09");
        click(activity, R.id.next, 1);
        click(activity, R.id.speed_plus, 1);
        assertEquals("Current Tempo\n1", text(activity, R.id.speed));
        assertEquals(1.009, activity.tempo, 1e-6);
    }

    @Test
    public void playPauseTogglesIconAndEngine() throws Exception {
        TempActivity activity = openFile("song.wav");
        assertFalse(engineMoves(activity));
        click(activity, R.id.btn_play_pause, 1);
        assertTrue(activity.playing);
        assertEquals(R.drawable.ic_pause_circle_outline_white_24dp, icon(activity));
        assertTrue(engineMoves(activity));
        click(activity, R.id.btn_play_pause, 1);
        assertFalse(activity.playing);
        assertEquals(R.drawable.ic_play_circle_outline_white_24dp, icon(activity));
        assertFalse(engineMoves(activity));
    }

    @Test
    public void pitchTapsPlayAndStayWithinTwelveSemitones() throws Exception {
        TempActivity activity = openFile("song.wav");
        // 13 taps stop at the upper limit of 12. The 25 minus taps then bring 12 down to -12 in 24
        // steps, and the last tap is ignored.
        click(activity, R.id.pitch_plus, 13);
        assertEquals("Current Pitch\n12", text(activity, R.id.pitch));
        // A pitch tap also starts playback.
        assertTrue(activity.playing);
        click(activity, R.id.pitch_minus, 25);
        assertEquals("Current Pitch\n-12", text(activity, R.id.pitch));
    }

    @Test
    public void tempoTapsStepByNineThousandthsWithinHundredSteps() throws Exception {
        TempActivity activity = openFile("song.wav");
        // Each step moves the factor by 0.009, so 10 steps give 1 + 10 × 0.009 = 1.09.
        click(activity, R.id.speed_plus, 10);
        assertEquals("Current Tempo\n10", text(activity, R.id.speed));
        assertEquals(1.09, activity.tempo, 1e-6);
        assertTrue(activity.playing);
        // 95 more steps would reach 105, but the count stops at 100.
        click(activity, R.id.speed_plus, 95);
        assertEquals("Current Tempo\n100", text(activity, R.id.speed));
        // 205 steps down from 100 would reach -105, but the floor is -100, where the factor is 1 −
        // 100 × 0.009 = 0.1.
        click(activity, R.id.speed_minus, 205);
        assertEquals("Current Tempo\n-100", text(activity, R.id.speed));
        assertEquals(0.1, activity.tempo, 1e-4);
    }

    @Test
    public void holdingPitchAndTempoButtonsRepeats() throws Exception {
        TempActivity activity = openFile("song.wav");
        for (int id : new int[]{R.id.pitch_plus, R.id.speed_minus}) {
            View button = activity.findViewById(id);
            // The button is marked pressed around the long click and held for 650 ms of real time.
            // It is then released and given 250 ms before the next button.
            button.setPressed(true);
            button.performLongClick();
            Thread.sleep(650);
            button.setPressed(false);
            Thread.sleep(250);
        }
        // Idling runs the repeats posted while the test slept. Each button must have moved its
        // count at least two steps, up for pitch and down for tempo.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pitchCount >= 2);
        assertTrue(activity.tempoCount <= -2);
    }

    @Test
    public void playlistEntrySavesPitchAndTempo() throws Exception {
        TempActivity activity = openPlaylist("3", "10", "1.09");
        // One pitch tap and one tempo tap, starting from 3 and 10, must leave 4, 9 and 1.09 −
        // 0.009 = 1.081 in the entry's row.
        click(activity, R.id.pitch_plus, 1);
        click(activity, R.id.speed_minus, 1);
        String[] row = savedRow(activity);
        assertEquals("4", row[0]);
        assertEquals("9", row[1]);
        assertEquals(1.081, Double.parseDouble(row[2]), 1e-6);
    }

    @Test
    public void seekBarFollowsEngineAndDragSeeks() throws Exception {
        TempActivity activity = openFile("song.wav");
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        // The seek is triggered by the stop-tracking callback, called by hand, and lands at 40 of
        // 100, a fraction of 0.4.
        seekBar.setProgress(40);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0.4f, (Float) engine(activity, "getPositionPercent"), 0.001f);
        engine(activity, "seekTo", 0.7);
        // A second of looper time lets the slider update pick up the engine's new position, so 0.7
        // shows as progress 70.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(70, seekBar.getProgress());
    }

    @Test
    public void reachingNinetyNineStopsFollowingAndToggles() throws Exception {
        TempActivity activity = openFile("song.wav");
        click(activity, R.id.btn_play_pause, 1);
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        // Progress 99 set on the bar flips the screen out of playing, and the bar then stops
        // following the engine: after a seek to 0.5 and three seconds, it still reads 99.
        seekBar.setProgress(99);
        assertFalse(activity.playing);
        engine(activity, "seekTo", 0.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(99, seekBar.getProgress());
        // Pressing play again resumes following, so the bar jumps to the engine's 50.
        click(activity, R.id.btn_play_pause, 1);
        assertEquals(50, seekBar.getProgress());
    }

    @Test
    public void moreOpensPayNowWhenUnpaidWithNoTrialLeft() throws Exception {
        // With fresh preferences, trial_count and Trail both read "0" and paymentFlag reads "", so
        // the user is unpaid with no trial left.
        TempActivity activity = openFile("song.wav");
        click(activity, R.id.btn_play_pause, 1);
        shadowOf(activity).clickMenuItem(R.id.more);
        // More must also pause playback, and no sheet may be shown.
        assertFalse(engineMoves(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayNowActivity.class.getName(), started.getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BottomDialog"));
    }

    @Test
    public void moreOpensSheetWhenPaidOrTrialLeft() throws Exception {
        TempActivity activity = openFile("song.wav");
        MyPreferences preferences = new MyPreferences(activity);
        // One use out of a trial limit of two leaves a use, so the sheet opens.
        preferences.setPreferences(MyPreferences.trial_count, "1");
        preferences.setPreferences(MyPreferences.Trail, "2");
        shadowOf(activity).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BottomDialog"));

        // Both screens share the same preferences file, so the values set next also apply to this
        // second screen.
        TempActivity paid = openFile("paid.wav");
        // 5 uses against a limit of 2 leave no trial, so only the payment flag opens the sheet,
        // and nothing is started.
        preferences.setPreferences(MyPreferences.trial_count, "5");
        preferences.setPreferences(MyPreferences.paymentFlag, "1");
        shadowOf(paid).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(paid.getSupportFragmentManager().findFragmentByTag("BottomDialog"));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void backAndHomePauseAndFinish() throws Exception {
        TempActivity activity = openFile("song.wav");
        click(activity, R.id.btn_play_pause, 1);
        // Back must both finish the screen and stop the engine.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(engineMoves(activity));

        TempActivity home = openFile("home.wav");
        click(home, R.id.btn_play_pause, 1);
        // The action-bar home item behaves like back.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.isFinishing());
        assertFalse(engineMoves(home));
    }

    @Test
    public void leavingTheScreenPauses() throws Exception {
        Intent intent = new Intent().putExtra("type", "file")
                .putExtra("file_path", TestFiles.wav(folder.newFile("song.wav"), 2).getPath());
        // The controller is kept so that the lifecycle can be driven past resume; pause must clear
        // playing and stop the engine.
        org.robolectric.android.controller.ActivityController<TempActivity> controller =
                Robolectric.buildActivity(TempActivity.class, intent).setup();
        click(controller.get(), R.id.btn_play_pause, 1);
        controller.pause();
        assertFalse(controller.get().playing);
        assertFalse(engineMoves(controller.get()));
    }
}
