/*
 * Keeps playlists in a SQLite database of two tables: one of unique playlist names, and one of
 * entries that refer to their playlist by name. Screens create playlists and add entries through
 * this class. They read the names back in creation order and rewrite an entry's settings by row id
 * as the user changes pitch or tempo.
 */
package com.pelrenix.netUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The playlists and their entries. An entry keeps its file and its stored pitch and tempo: the
 * step counts in pitch_setting and speed_setting, the tempo factor in album and, for a video, the
 * pitch factor in video_id.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_PLAYLIST = "playlist";
    public static final String TABLE_PLAYLIST_ITEM = "playlist_item";

    public DBHelper(Context context) {
        // Schema version 1; onCreate builds both tables the first time the database file is
        // opened.
        super(context, "karaoke.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        // Entries are tied to playlists by the playlist's name text, not by its id.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_ITEM + " (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist TEXT, name TEXT, path TEXT,"
                + " album TEXT, pitch_setting TEXT, speed_setting TEXT, video_id TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the current pitch and tempo of the playlist entry with this row id.
     */
    public void UpdatePlayList(String id, String pitch_setting, String video_id, String speed_setting, String album) {
        ContentValues values = new ContentValues();
        values.put("pitch_setting", pitch_setting);
        values.put("video_id", video_id);
        values.put("speed_setting", speed_setting);
        values.put("album", album);
        // Rows are matched by id; an unknown id updates nothing and raises no error.
        getWritableDatabase().update(TABLE_PLAYLIST_ITEM, values, "id = ?", new String[]{id});
    }

    /**
     * Returns false when a playlist of that name exists already.
     */
    public boolean createPlayList(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The UNIQUE name column makes insert fail and return -1 on a duplicate, so creating
        // "Party" twice returns false the second time.
        return getWritableDatabase().insert(TABLE_PLAYLIST, null, values) != -1;
    }

    public ArrayList<String> getPlayLists() {
        ArrayList<String> names = new ArrayList<>();
        // Sorted by id, so names come back in the order they were created.
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[]{"name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * Adds a file to a playlist; type is "audio" or "video".
     */
    public void addToPlayList(String playlist, String name, String path, String album, String pitch_setting, String speed_setting, String type) {
        ContentValues values = new ContentValues();
        values.put("playlist", playlist);
        values.put("name", name);
        values.put("path", path);
        values.put("album", album);
        values.put("pitch_setting", pitch_setting);
        values.put("speed_setting", speed_setting);
        values.put("type", type);
        // video_id is left null here, and nothing stops the same file from being added to a
        // playlist twice.
        getWritableDatabase().insert(TABLE_PLAYLIST_ITEM, null, values);
    }
}
