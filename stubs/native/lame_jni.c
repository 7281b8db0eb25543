/*
 * JNI glue of com.velrono.garage.android.lame.Encoder (liblame_jni.so). The encoding itself is
 * done by the real LAME library (Debian's libmp3lame); the int handles the Java class keeps are
 * indexes into a fixed table of encoders.
 */
#include <jni.h>
#include <lame/lame.h>

#define MAX_ENCODERS 16

static lame_global_flags *encoders[MAX_ENCODERS];

typedef void (*tag_setter)(lame_global_flags *, const char *);

static void set_tag(JNIEnv *env, lame_global_flags *gf, tag_setter set, jstring value) {
    if (value) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        set(gf, s);
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
}

/* Returns the new handle, or -1 when the table is full or LAME refuses the settings. */
JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_Encoder_init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint outChannels, jint outSampleRate, jint outBitrate, jint quality,
        jstring title, jstring artist, jstring album, jstring year, jstring comment) {
    int h = 0;
    while (h < MAX_ENCODERS && encoders[h]) h++;
    if (h == MAX_ENCODERS) return -1;
    lame_global_flags *gf = lame_init();
    lame_set_in_samplerate(gf, inSampleRate);
    lame_set_num_channels(gf, outChannels);
    lame_set_out_samplerate(gf, outSampleRate);
    lame_set_brate(gf, outBitrate);
    lame_set_quality(gf, quality);
    lame_set_mode(gf, outChannels == 1 ? MONO : JOINT_STEREO);
    /* The caller writes the stream itself, so there is no file to patch an Info frame into. */
    lame_set_bWriteVbrTag(gf, 0);
    id3tag_init(gf);
    set_tag(env, gf, id3tag_set_title, title);
    set_tag(env, gf, id3tag_set_artist, artist);
    set_tag(env, gf, id3tag_set_album, album);
    set_tag(env, gf, id3tag_set_year, year);
    set_tag(env, gf, id3tag_set_comment, comment);
    if (lame_init_params(gf) < 0) {
        lame_close(gf);
        return -1;
    }
    encoders[h] = gf;
    return h;
}

JNIEXPORT void JNICALL Java_com_velrono_garage_android_lame_Encoder_close(JNIEnv *env, jclass cls,
        jint handle) {
    lame_close(encoders[handle]);
    encoders[handle] = NULL;
}

/* Encodes sampleCount samples per channel (the right buffer is read for stereo only); returns
 * the MP3 bytes written, or LAME's negative error code. */
JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_Encoder_encode(JNIEnv *env, jclass cls,
        jint handle, jshortArray left, jshortArray right, jint sampleCount, jbyteArray mp3) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = right ? (*env)->GetShortArrayElements(env, right, NULL) : NULL;
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_buffer(encoders[handle], l, r, sampleCount, (unsigned char *) out,
                               (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    if (r) (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_Encoder_flush(JNIEnv *env, jclass cls,
        jint handle, jbyteArray mp3) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_flush(encoders[handle], (unsigned char *) out,
                              (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_velrono_garage_android_lame_Encoder_getFrameNum(JNIEnv *env,
        jclass cls, jint handle) {
    return lame_get_frameNum(encoders[handle]);
}
