/*
 * Checks the bottom sheet from both player screens under Robolectric. It covers exporting the
 * current audio file with its pitch and tempo and opening the result, reporting a failed export,
 * and adding an audio or video file to a newly made playlist. Each test sets the payment flag so
 * that More opens the sheet rather than the payment screen, and finds the sheet by its
 * "BottomDialog" fragment tag. Export runs off the main thread, so that test waits in real time
 * while idling the main looper.
 */
package com.pelrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrenix.dialog.BottomDialog;
import com.pelrenix.netUtils.DBHelper;
import com.pelrenix.netUtils.MyPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TempActivity paidAudioScreen() throws Exception {
        // The screen is built before paying; the flag only needs to be set by the time More is
        // clicked.
        File song = TestFiles.wav(folder.newFile("song.wav"), 2);
        TempActivity activity = Robolectric.buildActivity(TempActivity.class,
                new Intent().putExtra("type", "file").putExtra("file_path", song.getPath())).setup().get();
        new MyPreferences(activity).setPreferences(MyPreferences.paymentFlag, "1");
        shadowOf(activity).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BottomDialog sheet(AppCompatActivity activity) {
        return (BottomDialog) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog");
    }

    /**
     * Makes a playlist in the open sheet, then taps it in the sheet's list.
     */
    private static void addToNewPlaylist(AppCompatActivity activity, String name) {
        View view = sheet(activity).getView();
        ((EditText) view.findViewById(R.id.playlist_name)).setText(name);
        // Creating the playlist reloads the list, and in a fresh database the new name is item 0.
        view.findViewById(R.id.create_playlist).performClick();
        ListView list = view.findViewById(R.id.playlists);
        assertEquals(name, list.getAdapter().getItem(0));
        // getView with no recycled row builds a row that has the click handler. Clicking it adds
        // the file, and no sheet may remain once the looper idles.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(activity));
    }

    private static String[] entry(AppCompatActivity activity) {
        // Requires exactly one entry and returns its six columns in the SELECT's order: playlist,
        // name, path, pitch steps, tempo steps and type.
        Cursor cursor = new DBHelper(activity).getReadableDatabase().rawQuery(
                "SELECT playlist, name, path, pitch_setting, speed_setting, type FROM playlist_item", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String[] row = new String[6];
        for (int i = 0; i < row.length; i++) {
            row[i] = cursor.getString(i);
        }
        cursor.close();
        return row;
    }

    @Test
    public void exportWritesMp3WithPitchAndTempoAndOpensIt() throws Exception {
        TempActivity activity = paidAudioScreen();
        // Closed first and reopened after the taps, since a sheet keeps the step counts it was
        // created with.
        sheet(activity).dismiss();
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.pitch_plus).performClick();
        }
        // Ten tempo steps give the factor 1.09 that the expected file name carries, next to the
        // two pitch steps.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.speed_plus).performClick();
        }
        shadowOf(activity).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        View export = sheet(activity).getView().findViewById(R.id.export);
        assertEquals(View.VISIBLE, export.getVisibility());
        export.performClick();

        Intent view = null;
        // Polls up to 300 times at 50 ms, about 15 s, until the export has started a viewer.
        for (int i = 0; i < 300 && view == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(activity).getNextStartedActivity();
        }
        // The folder named by GlobleElement.DIRECTORY plus an audio subfolder; the file name joins
        // the source name with the pitch and tempo settings.
        File mp3 = new File(Environment.getExternalStorageDirectory(), "Karaoke/audio/songP-2T-1.09.mp3");
        assertTrue(mp3.isFile());
        // The sheet closed itself when Export was tapped.
        assertNull(sheet(activity));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The content scheme and the read-grant flag show that the file went out through a
        // FileProvider URI with read access.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("songP-2T-1.09.mp3"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Measures the exported length with the external sox tool, which must be on the PATH; the
        // length is bounded because a tempo change alters it.
        Process soxi = new ProcessBuilder("sox", "--i", "-D", mp3.getPath()).start();
        double seconds = Double.parseDouble(new String(soxi.getInputStream().readAllBytes()).trim());
        assertTrue(seconds > 1.5 && seconds < 1.95);

        // A failed export says so and opens nothing, not even the earlier file.
        new File(activity.file_path).delete();
        shadowOf(activity).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        sheet(activity).getView().findViewById(R.id.export).performClick();
        // Waits up to 15 s in the same way, this time for the failure toast.
        for (int i = 0; i < 300 && !"Song Export failed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Song Export failed", ShadowToast.getTextOfLatestToast());
        // The first viewer intent was already taken by getNextStartedActivity, so null here means
        // the failed export started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void audioFileIsAddedToANewPlaylistAndTheSheetCloses() throws Exception {
        TempActivity activity = paidAudioScreen();
        addToNewPlaylist(activity, "Party");
        String[] row = entry(activity);
        assertEquals("Party", row[0]);
        assertEquals("song.wav", row[1]);
        assertTrue(row[2].endsWith("song.wav"));
        // No pitch taps were made, so the stored pitch steps are "0".
        assertEquals("0", row[3]);
        assertEquals("audio", row[5]);
    }

    @Test
    public void videoFileIsAddedToANewPlaylistAndTheSheetCloses() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // Extends the file to 250000 bytes without writing any media data.
        try (RandomAccessFile out = new RandomAccessFile(clip, "rw")) {
            out.setLength(250000);
        }
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("type", "file").putExtra("file_path", clip.getPath())).setup().get();
        // Lets the screen's delayed player set-up run before the sheet is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        new MyPreferences(activity).setPreferences(MyPreferences.paymentFlag, "1");
        // The video screen reaches More through a popup menu, whose click listener is invoked
        // directly.
        activity.findViewById(R.id.more_img).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.more));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sheet(activity));
        assertEquals(View.GONE, sheet(activity).getView().findViewById(R.id.export).getVisibility());
        addToNewPlaylist(activity, "Films");
        String[] row = entry(activity);
        assertEquals("Films", row[0]);
        assertEquals("clip.mp4", row[1]);
        // The video path is stored exactly as given, while the audio test only checks the suffix.
        assertEquals(clip.getPath(), row[2]);
        assertEquals("video", row[5]);
    }
}
