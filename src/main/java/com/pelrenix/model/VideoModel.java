/*
 * Carries one video file and its stored settings as a serializable, all-string value, so it can be
 * put in intent extras and in BottomDialog's argument bundle alongside a null or present audio
 * model.
 */
package com.pelrenix.model;

import java.io.Serializable;

/**
 * One video file as the lists pass it to VideoPlayActivity. In a playlist, id is the row id,
 * album holds the stored tempo factor and video_id the stored pitch factor.
 */
public class VideoModel implements Serializable {
    /**
     * For a playlist entry, this is the row id that DBHelper.UpdatePlayList matches on.
     */
    private String id;
    private String video_id;
    private String name;
    private String path;
    private String album;
    /**
     * Pitch and tempo step counts as decimal strings; FolderListAdapter stores the screen's own
     * counts rather than these.
     */
    private String pitch_setting;
    private String speed_setting;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPitch_setting() {
        return pitch_setting;
    }

    public void setPitch_setting(String pitch_setting) {
        this.pitch_setting = pitch_setting;
    }

    public String getSpeed_setting() {
        return speed_setting;
    }

    public void setSpeed_setting(String speed_setting) {
        this.speed_setting = speed_setting;
    }
}
