package com.pelrenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensOneFile() throws Exception {
        File song = TestFiles.wav(folder.newFile("song.wav"), 2);
        Intent intent = new Intent().putExtra("type", "file").putExtra("file_path", song.getPath());
        ActivityController<TempActivity> controller = Robolectric.buildActivity(TempActivity.class, intent).setup();
        TempActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("song.wav", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals("Current Pitch\n0", ((TextView) activity.findViewById(R.id.pitch)).getText().toString());
    }
}
