/*
 * Holds the external-storage folder name that audio exports go under.
 */
package com.pelrenix;

public class GlobleElement {
    /**
     * Folder under external storage that exports are written to.
     */
    public static final String DIRECTORY = "/Karaoke";
}
