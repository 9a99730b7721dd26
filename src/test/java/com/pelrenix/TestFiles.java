/*
 * Writes test audio: wav fills the given file with a canonical 44-byte-header PCM WAV holding
 * `seconds` of a sine tone, with the same sample on both channels, closes the stream and then
 * returns the file.
 */
package com.pelrenix;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Media files for the tests.
 */
class TestFiles {
    /**
     * Writes a 44.1 kHz 16-bit stereo WAV of a 440 Hz tone.
     */
    static File wav(File file, int seconds) throws IOException {
        int frames = 44100 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each little-endian WAV field is byte-reversed
            // first; 36 counts the header bytes after this field, up to the samples.
            out.writeInt(Integer.reverseBytes(36 + frames * 4));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(44100));
            // Byte rate: 44100 frames × 4 bytes (2 channels × 2 bytes) = 176400 per second.
            out.writeInt(Integer.reverseBytes(44100 * 4));
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 4));
            for (int i = 0; i < frames; i++) {
                // Amplitude 8000 keeps the wave well inside the signed 16-bit range.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
                out.writeShort(Short.reverseBytes(sample));
                out.writeShort(Short.reverseBytes(sample));
            }
        }
        return file;
    }
}
