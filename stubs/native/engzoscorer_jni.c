/*
 * Stand-in for the speech scorer engine (libengzoscorer_jni.so), which cannot be had.
 * Implements the natives of com.liulishuo.engzo.scorer.engzo_scorerJNI and grades by loudness:
 * the 16 kHz samples given since startScorer are split evenly over the words of the text, each
 * word scores its share's RMS level (silence ~0, a normal voice high), overall is their mean.
 * It needs no model, so the config dir and model prefix are not read.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME 160             /* 10 ms at 16 kHz, the endpointer's step */
#define SPEECH_RMS 300.0      /* a frame louder than this is speech */
#define MIN_SPEECH 10         /* frames of speech before an end can be found */
#define END_SILENCE 80        /* 0.8 s of trailing silence ends the speech */
#define END_OF_SPEECH 1

typedef struct {
    char **words;
    int nwords;
    short *samples;
    size_t count, cap;
    size_t framed;            /* samples the endpointer has looked at */
    int speech, silence;      /* speech frames so far, silent frames since the last speech */
    char *report;
} Scorer;

static double rms(const short *s, size_t n) {
    double sum = 0;
    for (size_t i = 0; i < n; i++) sum += (double) s[i] * s[i];
    return n ? sqrt(sum / n) : 0;
}

/* -55 dBFS and below gives 0, -25 dBFS and above 100. */
static int level_score(double r) {
    double db = 20 * log10(r / 32768 + 1e-9);
    double s = (db + 55) * 100 / 30;
    return s < 0 ? 0 : s > 100 ? 100 : (int) lround(s);
}

static void clear(Scorer *sc) {
    for (int i = 0; i < sc->nwords; i++) free(sc->words[i]);
    free(sc->words);
    free(sc->report);
    sc->words = NULL;
    sc->report = NULL;
    sc->nwords = 0;
    sc->count = sc->framed = 0;
    sc->speech = sc->silence = 0;
}

#define SC ((Scorer *) (intptr_t) ptr)

JNIEXPORT jlong JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_new_1EngzoScorer_1_1SWIG_10(
        JNIEnv *env, jclass cls, jstring configPath) {
    return (jlong) (intptr_t) calloc(1, sizeof(Scorer));
}

JNIEXPORT void JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_delete_1EngzoScorer(
        JNIEnv *env, jclass cls, jlong ptr) {
    clear(SC);
    free(SC->samples);
    free(SC);
}

JNIEXPORT void JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1setScoreModel(
        JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring modelPrefix) {
}

/* parameter: the score file path (unused here); token: the space-separated words to grade. */
JNIEXPORT jint JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1startScorer(
        JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring parameter, jstring token, jint mode) {
    Scorer *sc = SC;
    clear(sc);
    const char *text = (*env)->GetStringUTFChars(env, token, NULL);
    const char *p = text;
    while (*p) {
        while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
        const char *start = p;
        while (*p && *p != ' ' && *p != '\t' && *p != '\n' && *p != '\r') p++;
        if (p > start) {
            sc->words = realloc(sc->words, (sc->nwords + 1) * sizeof(char *));
            sc->words[sc->nwords++] = strndup(start, p - start);
        }
    }
    (*env)->ReleaseStringUTFChars(env, token, text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1processRaw(
        JNIEnv *env, jclass cls, jlong ptr, jobject self, jshortArray data, jlong num) {
    Scorer *sc = SC;
    if (sc->count + num > sc->cap) {
        sc->cap = (sc->count + num) * 2;
        sc->samples = realloc(sc->samples, sc->cap * sizeof(short));
    }
    (*env)->GetShortArrayRegion(env, data, 0, (jsize) num, sc->samples + sc->count);
    sc->count += num;
    for (; sc->framed + FRAME <= sc->count; sc->framed += FRAME) {
        if (rms(sc->samples + sc->framed, FRAME) > SPEECH_RMS) {
            sc->speech++;
            sc->silence = 0;
        } else if (sc->speech) {
            sc->silence++;
        }
    }
    return 0;
}

/* Appends s to the report as a JSON string. */
static void append_json_string(char **out, size_t *len, const char *s) {
    *out = realloc(*out, *len + strlen(s) * 6 + 3);
    char *o = *out + *len;
    *o++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { *o++ = '\\'; *o++ = c; }
        else if (c < 0x20) o += sprintf(o, "\\u%04x", c);
        else *o++ = c;
    }
    *o++ = '"';
    *o = 0;
    *len = o - *out;
}

static void append(char **out, size_t *len, const char *s) {
    size_t n = strlen(s);
    *out = realloc(*out, *len + n + 1);
    memcpy(*out + *len, s, n + 1);
    *len += n;
}

JNIEXPORT void JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1endScorer(
        JNIEnv *env, jclass cls, jlong ptr, jobject self) {
    Scorer *sc = SC;
    int *scores = calloc(sc->nwords + 1, sizeof(int));
    int sum = 0;
    for (int i = 0; i < sc->nwords; i++) {
        size_t from = sc->count * i / sc->nwords, to = sc->count * (i + 1) / sc->nwords;
        scores[i] = level_score(rms(sc->samples + from, to - from));
        sum += scores[i];
    }
    char buf[64];
    char *out = NULL;
    size_t len = 0;
    snprintf(buf, sizeof buf, "{\"error\":null,\"overall\":%d,\"words\":[",
             sc->nwords ? (int) lround((double) sum / sc->nwords) : 0);
    append(&out, &len, buf);
    for (int i = 0; i < sc->nwords; i++) {
        append(&out, &len, i ? ",{\"word\":" : "{\"word\":");
        append_json_string(&out, &len, sc->words[i]);
        snprintf(buf, sizeof buf, ",\"scores\":{\"overall\":%d}}", scores[i]);
        append(&out, &len, buf);
    }
    append(&out, &len, "]}");
    free(scores);
    free(sc->report);
    sc->report = out;
}

JNIEXPORT jstring JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1getReport(
        JNIEnv *env, jclass cls, jlong ptr, jobject self) {
    return (*env)->NewStringUTF(env, SC->report ? SC->report
            : "{\"error\":\"not scored\",\"overall\":0,\"words\":[]}");
}

JNIEXPORT jstring JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1getVersion(
        JNIEnv *env, jclass cls, jlong ptr, jobject self) {
    return (*env)->NewStringUTF(env, "loudness-standin-1.0");
}

/* END_OF_SPEECH once speech has been followed by END_SILENCE of quiet, else 0. */
JNIEXPORT jint JNICALL Java_com_liulishuo_engzo_scorer_engzo_1scorerJNI_EngzoScorer_1getEndpointerStatus(
        JNIEnv *env, jclass cls, jlong ptr, jobject self) {
    return SC->speech >= MIN_SPEECH && SC->silence >= END_SILENCE ? END_OF_SPEECH : 0;
}
