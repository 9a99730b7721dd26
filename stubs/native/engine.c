/*
 * Stand-in for the native audio engine that TempActivity loads as libnative-lib.so and
 * libSuperpoweredExample.so (both are built from this file; the JVM binds the methods to the
 * first one loaded). It plays no sound: it keeps the path, the playing flag, pitch, tempo and a
 * position that moves with time while playing, over a length worked out from the file size at a
 * nominal rate. applyEffectPitch hands the export on to sox.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/wait.h>

/* 44.1 kHz, 16-bit stereo PCM. */
#define NOMINAL_BYTES_PER_SECOND 176400.0

static char path[4096];
static int playing;
static int pitch;
static double tempo = 1.0;
static double length_seconds;
/* Position when playback last started or was moved, and the clock reading at that moment. */
static double position_seconds;
static double moved_at;

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static double position(void) {
    double p = position_seconds + (playing ? now() - moved_at : 0);
    return p < length_seconds ? p : length_seconds;
}

JNIEXPORT void JNICALL Java_com_pelrenix_TempActivity_SuperpoweredExample(JNIEnv *env, jobject self,
        jint samplerate, jint buffersize, jstring jpath, jint fileOffset, jint fileLength) {
    path[0] = '\0';
    if (jpath != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, jpath, NULL);
        snprintf(path, sizeof path, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, jpath, chars);
    }
    playing = 0;
    position_seconds = 0;
    length_seconds = (fileLength - fileOffset) / NOMINAL_BYTES_PER_SECOND;
}

JNIEXPORT void JNICALL Java_com_pelrenix_TempActivity_onPlayPause(JNIEnv *env, jobject self, jboolean play) {
    if (play && !playing) {
        moved_at = now();
    } else if (!play && playing) {
        position_seconds = position();
    }
    playing = play ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_pelrenix_TempActivity_onTempoSelected(JNIEnv *env, jobject self, jdouble value) {
    tempo = value;
}

JNIEXPORT void JNICALL Java_com_pelrenix_TempActivity_onPitchChanged(JNIEnv *env, jobject self, jint semitones) {
    pitch = semitones;
}

JNIEXPORT jfloat JNICALL Java_com_pelrenix_TempActivity_getPositionPercent(JNIEnv *env, jobject self) {
    return length_seconds > 0 ? (jfloat) (position() / length_seconds) : 0;
}

JNIEXPORT void JNICALL Java_com_pelrenix_TempActivity_seekTo(JNIEnv *env, jobject self, jdouble percentage) {
    position_seconds = percentage * length_seconds;
    moved_at = now();
}

/* Runs `sox IN OUT pitch <100 x semitones> tempo <factor>` and reports whether it succeeded. */
JNIEXPORT jboolean JNICALL Java_com_pelrenix_TempActivity_applyEffectPitch(JNIEnv *env, jobject self,
        jstring jin, jstring jout, jint semitones, jdouble factor) {
    char cents[32], speed[32];
    snprintf(cents, sizeof cents, "%d", semitones * 100);
    snprintf(speed, sizeof speed, "%.6f", factor);
    /* The JVM may have set a locale whose decimal mark is a comma; sox wants a point. */
    char *comma = strchr(speed, ',');
    if (comma != NULL) {
        *comma = '.';
    }
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        execlp("sox", "sox", in, out, "pitch", cents, "tempo", speed, (char *) NULL);
        _exit(127);
    }
    if (pid > 0) {
        waitpid(pid, &status, 0);
    }
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0;
}
