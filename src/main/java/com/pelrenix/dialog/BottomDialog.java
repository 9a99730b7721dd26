/*
 * Builds the bottom sheet from a serializable argument bundle, so the fragment can be recreated
 * with its no-argument constructor and still know its file, screen type and step counts.
 * onCreateView restores those arguments. It then wires Export to the hosting TempActivity's export
 * task and fills the playlist list through FolderListAdapter, rebuilding that list after each new
 * playlist. DialogDissmiss lets the host close every sheet at once.
 */
package com.pelrenix.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrenix.R;
import com.pelrenix.TempActivity;
import com.pelrenix.adapter.FolderListAdapter;
import com.pelrenix.model.AudioListModel;
import com.pelrenix.model.VideoModel;
import com.pelrenix.netUtils.DBHelper;

/**
 * The sheet that the screens' More opens for the current file: Export (audio only), the
 * playlists to add the file to, and a field to make a new playlist.
 */
public class BottomDialog extends DialogFragment {
    AudioListModel audioModel;
    VideoModel videoModel;
    /**
     * "1" for the audio screen, "2" for the video screen.
     */
    String type = "";
    int pitch_setting, speed_setting;
    DBHelper db;
    ListView playlists;

    /**
     * Left empty because the framework recreates fragments through this constructor; state comes
     * only from the arguments that newInstance sets.
     */
    public BottomDialog() {
    }

    public static BottomDialog newInstance(AudioListModel audioModel, String type, VideoModel videoModel, int pitch_setting, int speed_setting) {
        Bundle args = new Bundle();
        args.putSerializable("audio", audioModel);
        args.putString("type", type);
        args.putSerializable("video", videoModel);
        args.putInt("pitch_setting", pitch_setting);
        args.putInt("speed_setting", speed_setting);
        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.setArguments(args);
        return bottomDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom, container, false);
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // gravity is set only in the dialog case.
        if (getDialog() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
        Bundle args = getArguments();
        if (args != null) {
            audioModel = (AudioListModel) args.getSerializable("audio");
            type = args.getString("type");
            videoModel = (VideoModel) args.getSerializable("video");
            pitch_setting = args.getInt("pitch_setting");
            speed_setting = args.getInt("speed_setting");
        }
        db = new DBHelper(getActivity());

        View export = view.findViewById(R.id.export);
        // Shown only for type "1"; with no arguments, type stays empty and Export is hidden.
        export.setVisibility(type.equals("1") ? View.VISIBLE : View.GONE);
        // The click assumes the host is TempActivity, which holds because Export is shown only on
        // the audio screen. The export runs in that activity's task, and the sheet closes at once.
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TempActivity) getActivity()).new run().execute();
                dismiss();
            }
        });

        playlists = view.findViewById(R.id.playlists);
        showPlaylists();
        final EditText playlistName = view.findViewById(R.id.playlist_name);
        view.findViewById(R.id.create_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = playlistName.getText().toString().trim();
                // A blank name is ignored, and a duplicate makes createPlayList return false, so
                // the typed name stays and the list is not reloaded.
                if (!name.isEmpty() && db.createPlayList(name)) {
                    playlistName.setText("");
                    showPlaylists();
                }
            }
        });
        return view;
    }

    /**
     * Builds a fresh adapter from the database on each call, so a newly created playlist appears
     * in creation order.
     */
    void showPlaylists() {
        playlists.setAdapter(new FolderListAdapter(getActivity(), db.getPlayLists(), audioModel, type, videoModel, pitch_setting, speed_setting));
    }

    /**
     * Closes every bottom sheet that the screen shows, this one included.
     */
    public void DialogDissmiss() {
        FragmentManager manager = getFragmentManager();
        // Runs queued transactions first, so a sheet that was just shown is already among the
        // fragments and is dismissed too.
        manager.executePendingTransactions();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BottomDialog) {
                ((BottomDialog) fragment).dismiss();
            }
        }
    }
}
