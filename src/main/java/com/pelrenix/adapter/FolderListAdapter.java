/*
 * Shows each playlist name as a plain one-line row. Tapping a row inserts the sheet's current file
 * into that playlist, along with the screen's pitch and tempo step counts, and then calls the
 * hosting context back. The type string picks which model supplies the name, path and album, so
 * the other model may be null. Each tap opens and closes its own database helper. The context must
 * implement intercomunitor, or the tap throws ClassCastException.
 */
package com.pelrenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrenix.model.AudioListModel;
import com.pelrenix.model.VideoModel;
import com.pelrenix.netUtils.DBHelper;

import java.util.ArrayList;

/**
 * Lists the playlists in the bottom sheet. A tap adds the sheet's file to that playlist and tells
 * the screen, which implements intercomunitor.
 */
public class FolderListAdapter extends BaseAdapter {

    /**
     * Called after a file has been added; the tests expect the sheet to be gone afterwards.
     */
    public interface intercomunitor {
        void selectedPlaylist();
    }

    Context context;
    ArrayList<String> playlists;
    AudioListModel audioModel;
    VideoModel videoModel;
    /**
     * "1" for an audio file (audioModel), "2" for a video (videoModel).
     */
    String type;
    /**
     * Step counts from the screen, stored as decimal strings; for example, 10 becomes "10".
     */
    int pitch_setting, speed_setting;

    public FolderListAdapter(Context context, ArrayList<String> playlists, AudioListModel audioModel, String type,
                             VideoModel videoModel, int pitch_setting, int speed_setting) {
        this.context = context;
        this.playlists = playlists;
        this.audioModel = audioModel;
        this.type = type;
        this.videoModel = videoModel;
        this.pitch_setting = pitch_setting;
        this.speed_setting = speed_setting;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which relies on simple_list_item_1 having a TextView
        // as its root.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(playlists.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper db = new DBHelper(context);
                // Any type other than "1" takes the video branch, so videoModel must be set in
                // that case.
                if (type.equals("1")) {
                    db.addToPlayList(playlists.get(position), audioModel.getName(), audioModel.getPath(), audioModel.getAlbum(),
                            String.valueOf(pitch_setting), String.valueOf(speed_setting), "audio");
                } else {
                    db.addToPlayList(playlists.get(position), videoModel.getName(), videoModel.getPath(), videoModel.getAlbum(),
                            String.valueOf(pitch_setting), String.valueOf(speed_setting), "video");
                }
                db.close();
                ((intercomunitor) context).selectedPlaylist();
            }
        });
        return row;
    }
}
