/*
 * Drives VideoPlayActivity under Robolectric in its file and playlist modes, checking the title,
 * the delayed player build, playback, pitch and tempo steps, playlist saving, the paid and trial
 * gates, and lifecycle cleanup. Most tests open the screen through start, which runs setup and
 * then advances the paused main looper past the activity's one-second delay so that mediaPlayer
 * exists. Clips are sized temporary files whose length alone sets their duration. Payment and
 * trial state live in MyPreferences and are read when a button is tapped. Trial checks go to a
 * MockWebServer whose address is passed in a system property, which stopServer clears after every
 * test.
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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrenix.model.VideoModel;
import com.pelrenix.netUtils.DBHelper;
import com.pelrenix.netUtils.MyPreferences;
import com.pelrenix.netUtils.RetrofitClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, for the clip files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by trialServerAnswers; it stays null in tests without a trial check, hence the null
     * check in stopServer.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        // Cleared before shutdown so a later test never inherits this server's address, even if
        // shutdown throws.
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY);
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * A file the media player stand-in takes for a 10 s video.
     */
    private String clip(String name) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // At the player shadow's 125,000 bytes per second, 1,250,000 bytes gives 10,000 ms;
            // only the length matters, not the content.
            out.setLength(1250000);
        }
        return file.getPath();
    }

    private static void idle(long millis) {
        // In Robolectric's paused looper mode, posted tasks run only as the clock is moved;
        // idleFor advances it and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the screen and waits past its 1 s player set-up.
     */
    private ActivityController<VideoPlayActivity> start(Intent intent) {
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // 1100 ms takes the clock past the one-second player build;
        // opensOneFileAndBuildsPlayerASecondLater shows the player is still null before this.
        idle(1100);
        return controller;
    }

    private VideoPlayActivity openFile() throws Exception {
        // Names each clip by how many entries the folder already holds, so repeated calls in one
        // test get distinct files, for example 0.mp4 and then 1.mp4.
        return start(new Intent().putExtra("type", "file").putExtra("file_path", clip(folder.getRoot().list().length + ".mp4"))).get();
    }

    /**
     * Opens a playlist of two clips at the first, whose row id is 1.
     */
    private VideoPlayActivity openPlaylist(String pitch, String speed, String tempoFactor, String pitchFactor) throws Exception {
        ArrayList<VideoModel> data = new ArrayList<>();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            String path = clip(name);
            db.addToPlayList("mine", name, path, tempoFactor, pitch, speed, "video");
            VideoModel model = new VideoModel();
            model.setId(String.valueOf(data.size() + 1));
            model.setPath(path);
            model.setPitch_setting(pitch);
            model.setSpeed_setting(speed);
            // The model keeps the tempo factor in album and the pitch factor in video_id;
            // playlistEntrySavesCountsAndFactors reads those same columns back from playlist_item.
            model.setAlbum(tempoFactor);
            model.setVideo_id(pitchFactor);
            data.add(model);
        }
        // Position 0 opens one.mp4, so previous has nothing before it and next leads to two.mp4.
        return start(new Intent().putExtra("type", "playlist").putExtra("data", data).putExtra("possition", 0)).get();
    }

    private static void click(VideoPlayActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private static String text(VideoPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pay(VideoPlayActivity activity) {
        // Marks the user as paid; the tests set it after the screen opens, because it counts only
        // when play or more is tapped.
        new MyPreferences(activity).setPreferences(MyPreferences.paymentFlag, "1");
    }

    /**
     * Queues exactly one canned JSON reply and passes the server's base URL to RetrofitClient
     * through the system property before the screen opens.
     */
    private void trialServerAnswers(String json) throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(json));
        server.start();
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.url("/").toString());
    }

    private static void awaitReply(VideoPlayActivity activity) throws InterruptedException {
        // The reply comes over a real socket, so this waits in real time: up to 100 rounds of 50
        // ms sleeps with looper drains (about 5 s), until playback starts or the screen finishes,
        // which are the two outcomes of a trial check.
        for (int i = 0; i < 100 && !activity.isFinishing() && !activity.mediaPlayer.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void clickMore(VideoPlayActivity activity) {
        click(activity, R.id.more_img, 1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup shadow hands back the item listener, so the more item is picked without going
        // through the menu's views; the idle then runs whatever the pick posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.more));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOneFileAndBuildsPlayerASecondLater() throws Exception {
        // Built directly rather than through start, so the state before the delayed player build
        // can be observed.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("type", "file").putExtra("file_path", clip("clip.mp4"))).setup();
        VideoPlayActivity activity = controller.get();
        assertEquals("clip.mp4", text(activity, R.id.title));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertNull(activity.mediaPlayer);
        idle(1100);
        assertNotNull(activity.mediaPlayer);
        // The bar counts in seconds: the 10,000 ms duration divided by 1000 gives 10.
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
    }

    @Test
    public void missingFileBuildsNoPlayer() {
        // The title still comes from the path, but the player shadow knows no such file, so no
        // player exists even after the delay.
        VideoPlayActivity activity = start(new Intent().putExtra("type", "file").putExtra("file_path", "/no/such.mp4")).get();
        assertEquals("such.mp4", text(activity, R.id.title));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void opensPlaylistEntryPausedWithItsSettings() throws Exception {
        // Pitch count 2 goes with factor 2^(2/12) ≈ 1.1225, and tempo count 10 with 1 + 10 × 0.009
        // = 1.09.
        VideoPlayActivity activity = openPlaylist("2", "10", "1.09", "1.1224620");
        assertEquals("Current Pitch\n2", text(activity, R.id.pitch));
        assertEquals("Current Tempo\n10", text(activity, R.id.speed));
        assertEquals(Math.pow(2, 2 / 12.0), activity.pitch, 1e-6);
        assertEquals(1.09f, activity.tempo, 1e-6);
        // A playlist entry opens paused; previous is shown here, while file mode hides next.
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void nextAndPreviousStepThroughPlaylistAndStopAtEnds() throws Exception {
        VideoPlayActivity activity = openPlaylist("2", "10", "1.09", "1.1224620");
        click(activity, R.id.previous, 1);
        assertEquals("No More", ShadowToast.getTextOfLatestToast());
        MediaPlayer first = activity.mediaPlayer;
        click(activity, R.id.next, 1);
        // Moving on releases the old player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("two.mp4", text(activity, R.id.title));
        // After next the tempo count reads 0, so one speed_plus tap then gives 1 + 1 × 0.009 =
        // 1.009.
        assertEquals("Current Tempo\n0", text(activity, R.id.speed));
        assertNotNull(activity.mediaPlayer);
        // Without the reset, the earlier No More toast would satisfy the next assertion by itself.
        ShadowToast.reset();
        click(activity, R.id.next, 1);
        assertEquals("No More", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.speed_plus, 1);
        assertEquals(1.009f, activity.tempo, 1e-6);
        click(activity, R.id.previous, 1);
        assertEquals("one.mp4", text(activity, R.id.title));
    }

    @Test
    public void paidPlayAppliesPitchAndTempoAndSecondTapPausesKeepingPosition() throws Exception {
        VideoPlayActivity activity = openPlaylist("2", "10", "1.09", "1.1224620");
        pay(activity);
        click(activity, R.id.btnPlay, 1);
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        // The entry's factors reach the player through PlaybackParams, which the player shadow
        // keeps so they can be read back.
        assertEquals(Math.pow(2, 2 / 12.0), player.getPlaybackParams().getPitch(), 1e-6);
        assertEquals(1.09f, player.getPlaybackParams().getSpeed(), 1e-6);
        idle(3000);
        click(activity, R.id.btnPlay, 1);
        assertFalse(player.isPlaying());
        // The second tap pauses the player and stores its position in length; 3 s of looper time
        // makes it at least 3000.
        assertEquals(player.getCurrentPosition(), activity.length);
        assertTrue(activity.length >= 3000);
    }

    @Test
    public void unpaidPlayPastTheStartResumesWithoutAskingTheServer() throws Exception {
        VideoPlayActivity activity = openFile();
        // A position past 0 is what lets an unpaid tap play without a trial check; no server is
        // set up in this test, and idle runs the seek's posted completion.
        activity.mediaPlayer.seekTo(4000);
        idle(10);
        click(activity, R.id.btnPlay, 1);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void unpaidPlayAtTheStartPlaysWhenTheServerAllows() throws Exception {
        // Count 1 under limit 3, so the server allows play.
        trialServerAnswers("{\"trial_count\": 1, \"Trail\": 3}");
        VideoPlayActivity activity = openFile();
        new MyPreferences(activity).setPreferences(MyPreferences.id, "42");
        click(activity, R.id.btnPlay, 1);
        awaitReply(activity);
        assertTrue(activity.mediaPlayer.isPlaying());
        // The check posts the form field id, taken from the id stored just before the tap.
        assertEquals("id=42", server.takeRequest().getBody().readUtf8());
        MyPreferences preferences = new MyPreferences(activity);
        // Both numbers from the reply are kept in preferences as strings.
        assertEquals("1", preferences.getPreferences(MyPreferences.trial_count));
        assertEquals("3", preferences.getPreferences(MyPreferences.Trail));
    }

    @Test
    public void unpaidPlayAtTheStartRefusedGoesToMainActivity() throws Exception {
        // Count 4 over limit 3 refuses play.
        trialServerAnswers("{\"trial_count\": 4, \"Trail\": 3}");
        VideoPlayActivity activity = openFile();
        click(activity, R.id.btnPlay, 1);
        awaitReply(activity);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Both flags together make MainActivity start a fresh task in place of the current one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void pauseAndStopButtons() throws Exception {
        VideoPlayActivity activity = openFile();
        pay(activity);
        click(activity, R.id.btnPlay, 1);
        click(activity, R.id.pause, 1);
        assertFalse(activity.mediaPlayer.isPlaying());
        MediaPlayer old = activity.mediaPlayer;
        click(activity, R.id.stop, 1);
        // Stop releases the player and drops it, and a new one appears only after the one-second
        // delay.
        assertNull(activity.mediaPlayer);
        idle(1100);
        assertNotNull(activity.mediaPlayer);
        assertTrue(old != activity.mediaPlayer);
    }

    @Test
    public void pitchTapsUseSemitoneFactorsWithinTwelveAndReachPlayingPlayer() throws Exception {
        VideoPlayActivity activity = openFile();
        pay(activity);
        click(activity, R.id.btnPlay, 1);
        click(activity, R.id.pitch_plus, 1);
        assertEquals("Current Pitch\n1", text(activity, R.id.pitch));
        assertEquals(Math.pow(2, 1 / 12.0), activity.mediaPlayer.getPlaybackParams().getPitch(), 1e-6);
        // Each tap moves the count by one and sets the factor to 2^(count/12); 1 + 12 taps stop at
        // 12 (factor 2.0), then 25 minus taps go from 12 down and stop at -12 (factor 0.5).
        click(activity, R.id.pitch_plus, 12);
        assertEquals("Current Pitch\n12", text(activity, R.id.pitch));
        assertEquals(2.0f, activity.mediaPlayer.getPlaybackParams().getPitch(), 1e-6);
        click(activity, R.id.pitch_minus, 25);
        assertEquals("Current Pitch\n-12", text(activity, R.id.pitch));
        assertEquals(0.5f, activity.mediaPlayer.getPlaybackParams().getPitch(), 1e-6);
        // The parameter changes don't stop the playing player.
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void tempoTapsStepByNineThousandthsWithinHundredSteps() throws Exception {
        VideoPlayActivity activity = openFile();
        pay(activity);
        click(activity, R.id.btnPlay, 1);
        // The factor is 1 + 0.009 × count: 10 taps give 1.09, 105 taps stop at 100, and 205 minus
        // taps from 100 stop at -100, giving 1 - 0.9 = 0.1.
        click(activity, R.id.speed_plus, 10);
        assertEquals("Current Tempo\n10", text(activity, R.id.speed));
        assertEquals(1.09f, activity.mediaPlayer.getPlaybackParams().getSpeed(), 1e-5);
        click(activity, R.id.speed_plus, 95);
        assertEquals("Current Tempo\n100", text(activity, R.id.speed));
        click(activity, R.id.speed_minus, 205);
        assertEquals("Current Tempo\n-100", text(activity, R.id.speed));
        assertEquals(0.1f, activity.mediaPlayer.getPlaybackParams().getSpeed(), 1e-4);
    }

    @Test
    public void holdingPitchAndTempoButtonsRepeats() throws Exception {
        VideoPlayActivity activity = openFile();
        for (int id : new int[]{R.id.pitch_minus, R.id.speed_plus}) {
            View button = activity.findViewById(id);
            button.setPressed(true);
            button.performLongClick();
            // Held with real Thread.sleep rather than looper time, then released; the final idle
            // runs the steps posted meanwhile, and at least two are expected for each button.
            Thread.sleep(650);
            button.setPressed(false);
            Thread.sleep(250);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pitchCount <= -2);
        assertTrue(activity.tempoCount >= 2);
    }

    @Test
    public void playlistEntrySavesCountsAndFactors() throws Exception {
        VideoPlayActivity activity = openPlaylist("2", "10", "1.09", "1.1224620");
        // One pitch tap (2 to 3) and one tempo tap (10 to 9) are written straight to row 1: counts
        // as text, the pitch factor 2^(3/12) in video_id and the tempo factor 1 + 9 × 0.009 =
        // 1.081 in album.
        click(activity, R.id.pitch_plus, 1);
        click(activity, R.id.speed_minus, 1);
        Cursor cursor = new DBHelper(activity).getReadableDatabase().rawQuery(
                "SELECT pitch_setting, video_id, speed_setting, album FROM playlist_item WHERE id = ?", new String[]{"1"});
        cursor.moveToFirst();
        assertEquals("3", cursor.getString(0));
        assertEquals(Math.pow(2, 3 / 12.0), Double.parseDouble(cursor.getString(1)), 1e-6);
        assertEquals("9", cursor.getString(2));
        assertEquals(1.081, Double.parseDouble(cursor.getString(3)), 1e-5);
        cursor.close();
    }

    @Test
    public void seekBarDragSeeksInSecondsAndFollowsPlayback() throws Exception {
        VideoPlayActivity activity = openFile();
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        // fromUser true marks it as a drag; progress 4 seeks to 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4, true);
        idle(10);
        assertEquals(4000, activity.mediaPlayer.getCurrentPosition());
        activity.mediaPlayer.start();
        idle(2000);
        activity.mediaPlayer.pause();
        idle(1000);
        // During playback the bar follows at position / 1000 seconds; 2 s after starting from 4 s
        // it shows at least 5.
        assertEquals(activity.mediaPlayer.getCurrentPosition() / 1000, seekBar.getProgress());
        assertTrue(seekBar.getProgress() >= 5);
    }

    @Test
    public void tappingVideoTogglesControlsWhichHideAfterTenSeconds() throws Exception {
        VideoPlayActivity activity = openFile();
        View main = activity.findViewById(R.id.main);
        // The controls start out visible: the first tap hides main, and the second shows it again
        // and starts the 10 s hide.
        click(activity, R.id.surfaceView1, 1);
        assertEquals(View.GONE, main.getVisibility());
        click(activity, R.id.surfaceView1, 1);
        assertEquals(View.VISIBLE, main.getVisibility());
        idle(10000);
        assertEquals(View.GONE, main.getVisibility());
    }

    @Test
    public void moreOpensPayNowWhenUnpaidAndPausesPlayback() throws Exception {
        VideoPlayActivity activity = openFile();
        activity.mediaPlayer.start();
        clickMore(activity);
        // Unpaid with no trial left, more pauses playback and opens PayNowActivity instead of the
        // sheet.
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(PayNowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BottomDialog"));
    }

    @Test
    public void moreOpensSheetWhenPaidOrTrialLeft() throws Exception {
        VideoPlayActivity activity = openFile();
        MyPreferences preferences = new MyPreferences(activity);
        // Count 1 under limit 2 opens the sheet without payment; the paid screen below gets the
        // sheet even with count 5 over that limit.
        preferences.setPreferences(MyPreferences.trial_count, "1");
        preferences.setPreferences(MyPreferences.Trail, "2");
        clickMore(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BottomDialog"));

        VideoPlayActivity paid = openFile();
        preferences.setPreferences(MyPreferences.trial_count, "5");
        pay(paid);
        clickMore(paid);
        assertNotNull(paid.getSupportFragmentManager().findFragmentByTag("BottomDialog"));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void backFinishesAndPauseResumeKeepThePosition() throws Exception {
        ActivityController<VideoPlayActivity> controller = start(new Intent().putExtra("type", "file").putExtra("file_path", clip("clip.mp4")));
        VideoPlayActivity activity = controller.get();
        activity.mediaPlayer.start();
        idle(3000);
        controller.pause();
        // Pausing stores exactly the 3000 ms played in length.
        assertEquals(3000, activity.length);
        MediaPlayer paused = activity.mediaPlayer;
        controller.resume();
        idle(1100);
        // Resuming releases the paused player and builds a new one a second later, which plays on
        // from the stored position.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 3000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen releases its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
        idle(11000);
        // 11 s runs past the 10 s hide; ZERO means no task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
