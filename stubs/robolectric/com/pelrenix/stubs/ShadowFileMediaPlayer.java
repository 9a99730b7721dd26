// Stand-in for the device's media player under Robolectric (named in robolectric.properties).
// Robolectric's own shadow knows no file unless told and drops PlaybackParams; this one knows
// every existing file, with a duration from its size at a nominal rate, and keeps the
// PlaybackParams that the screen sets. A missing file stays unknown, so MediaPlayer.create
// returns null as on a device. Nothing is decoded or shown.
package com.pelrenix.stubs;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {
    /**
     * 1 Mbit/s.
     */
    public static final int NOMINAL_BYTES_PER_SECOND = 125000;

    private PlaybackParams playbackParams = new PlaybackParams();

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        File file = new File(uri.getPath() == null ? "" : uri.getPath());
        if (getMediaInfo(source) == null && file.isFile()) {
            // Whole milliseconds at 125,000 bytes per second: 1,250,000 bytes gives 10,000 ms,
            // while a device reads the duration from the stream.
            addMediaInfo(source, new MediaInfo((int) (file.length() * 1000 / NOMINAL_BYTES_PER_SECOND), 0));
        }
        super.setDataSource(context, uri);
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }
}
