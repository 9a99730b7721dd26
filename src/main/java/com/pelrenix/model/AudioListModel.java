/*
 * Carries one audio file's name, path and stored settings as a serializable value, so a list of
 * them can travel in an intent extra or a fragment's argument bundle. Every field is a string,
 * numbers included.
 */
package com.pelrenix.model;

import java.io.Serializable;

/**
 * One audio file as the lists pass it to TempActivity. In a playlist, id is the row id, and
 * album holds the stored tempo factor.
 */
public class AudioListModel implements Serializable {
    private String id;
    private String name;
    private String path;
    private String album;
    /**
     * Pitch and tempo step counts as decimal strings, such as "3" and "10"; the tempo factor
     * itself is kept in album.
     */
    private String pitch_setting;
    private String speed_setting;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
