/* Stand-in for the native runtime (no camera or microphone here): declarations shared by stubs/. */
#ifndef RSSDK_STANDIN_H
#define RSSDK_STANDIN_H
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* JNI names: NAT(PXCMAudio, QueryInfo), NEST(PXCMAudio, AudioData, ToByteArray). */
#define NAT(cls, m) JNICALL Java_intel_rssdk_##cls##_##cls##_1##m
#define NEST(out, in, m) JNICALL Java_intel_rssdk_##out##_00024##in##_##out##_1##in##_1##m

#define CUID_SESSION 542328147
#define CUID_IMAGE 611585910
#define CUID_AUDIO 962214344
#define CUID_AUDIO_SOURCE (-666790621)
#define CUID_SPEECH_RECOGNITION (-2146187993)
#define CUID_SPEECH_SYNTHESIS 1398032726
#define CUID_SMOOTHER 1330468179
#define CUID_SYNC_POINT 1347635283
#define CUID_HAND_MODULE 1313751368
#define CUID_HAND_DATA 1413759304
#define CUID_FACE_MODULE 1144209734
#define CUID_FACE_CONFIGURATION 0x47464346
#define CUID_3DSCAN 826884947
#define CUID_3DSEG 826885971
#define CUID_ADDREF 1397965122

/* Every object starts with this header; a handle is its address. */
typedef struct Obj {
    jint cuid;
    jint refs;
    void (*done)(JNIEnv *env, struct Obj *o); /* frees what the object holds, if anything */
} Obj;

#define HANDLE(p) ((jlong)(intptr_t)(p))
Obj *obj_new(size_t size, jint cuid);
Obj *obj_of(jlong h, jint cuid); /* NULL for 0 or an object of another kind */
void obj_release(JNIEnv *env, Obj *o);

enum { ST_HANDLE_INVALID, ST_ITEM_UNAVAILABLE, ST_DATA_UNAVAILABLE, ST_PARAM_UNSUPPORTED,
       ST_FILE_READ_FAILED, ST_FILE_WRITE_FAILED, ST_NO_ERROR };
jobject status(JNIEnv *env, int st);

/* Field access by name; sig is the JNI type signature for objects. */
jint get_int(JNIEnv *env, jobject o, const char *f);
void set_int(JNIEnv *env, jobject o, const char *f, jint v);
jfloat get_float(JNIEnv *env, jobject o, const char *f);
void set_float(JNIEnv *env, jobject o, const char *f, jfloat v);
jlong get_long(JNIEnv *env, jobject o, const char *f);
void set_long(JNIEnv *env, jobject o, const char *f, jlong v);
jboolean get_bool(JNIEnv *env, jobject o, const char *f);
void set_bool(JNIEnv *env, jobject o, const char *f, jboolean v);
jobject get_obj(JNIEnv *env, jobject o, const char *f, const char *sig);
void set_obj(JNIEnv *env, jobject o, const char *f, const char *sig, jobject v);
void get_str(JNIEnv *env, jobject o, const char *f, char *buf, size_t size);
void set_str(JNIEnv *env, jobject o, const char *f, const char *v);
char *jstr_dup(JNIEnv *env, jstring s); /* malloc'd copy, NULL for null */

/* Enums: cls is like "intel/rssdk/pxcmStatus". */
int enum_ordinal(JNIEnv *env, jobject e); /* -1 for null */
jobject enum_at(JNIEnv *env, const char *cls, int ordinal);
int get_enum(JNIEnv *env, jobject o, const char *f, const char *cls);
void set_enum(JNIEnv *env, jobject o, const char *f, const char *cls, int ordinal);
/* EnumSet <-> bits: by the constants' int "value" field (by_value) or by ordinal. */
jint set_to_bits(JNIEnv *env, jobject set, const char *cls, int by_value);
void bits_to_set(JNIEnv *env, jobject set, const char *cls, jint bits, int by_value);

jobject new_obj(JNIEnv *env, const char *cls);
/* Sets the float fields named by the letters of names ("xyz") on the point held in field f. */
void put_point(JNIEnv *env, jobject o, const char *f, const char *sig, const char *names, const float *v);
void put_floats(JNIEnv *env, jobject p, const char *names, const float *v);
void put_ints(JNIEnv *env, jobject p, const char *names, const jint *v);
void get_floats(JNIEnv *env, jobject p, const char *names, float *v);

/* PXCMAudio: shared by audio.c and speech.c. */
#define FORMAT_PCM 1296257040
#define FORMAT_FLOAT 1414284832

typedef struct {
    Obj o;
    jint format, nchannels, sampleRate, channelMask, options;
    jlong timeStamp;
    unsigned char *data;
    int bytes;
} Audio;

int format_size(jint format);
int audio_samples(Audio *a);
void audio_set_data(Audio *a, const void *data, int bytes);
/* Read and fill a PXCMAudio.AudioInfo's format, channels, rate and mask (and bufferSize when filling). */
void audio_info_get(JNIEnv *env, Audio *a, jobject info);
void audio_info_put(JNIEnv *env, const Audio *a, jobject info, int bufferSize);

/* Object makers of each area, used by PXCMSession_CreateImpl. */
Obj *audio_new(void);
Obj *audio_source_new(void);
Obj *speech_recognition_new(void);
Obj *speech_synthesis_new(void);
Obj *face_module_new(void);
Obj *scan_new(void);
Obj *seg_new(void);
Obj *smoother_new(jint cuid);
#endif
