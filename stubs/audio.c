/* Stand-in for the native runtime: audio buffers (PXCMAudio) and audio input (PXCMAudioSource).
 * There is no microphone: the audio source lists two stand-in capture devices. */
#include "rssdk.h"

#define AUDIO_FORMAT "intel/rssdk/PXCMAudio$AudioFormat"
#define CHANNEL_MASK "intel/rssdk/PXCMAudio$ChannelMask"

static void audio_done(JNIEnv *env, Obj *o) { free(((Audio *)o)->data); }

Obj *audio_new(void)
{
    Audio *a = (Audio *)obj_new(sizeof(Audio), CUID_AUDIO);
    a->format = FORMAT_PCM;
    a->nchannels = 1;
    a->sampleRate = 16000;
    a->channelMask = 0x04; /* front centre */
    a->o.done = audio_done;
    return &a->o;
}

int format_size(jint format) { return (format & 0xff) >> 3; }

int audio_samples(Audio *a) { return a->bytes / format_size(a->format); }

void audio_set_data(Audio *a, const void *data, int bytes)
{
    free(a->data);
    a->data = malloc(bytes ? bytes : 1);
    memcpy(a->data, data, bytes);
    a->bytes = bytes;
}

void audio_info_get(JNIEnv *env, Audio *a, jobject info)
{
    a->format = get_enum(env, info, "format", AUDIO_FORMAT) == 1 ? FORMAT_FLOAT : FORMAT_PCM;
    a->nchannels = get_int(env, info, "nchannels");
    a->sampleRate = get_int(env, info, "sampleRate");
    a->channelMask = set_to_bits(env, get_obj(env, info, "channelMask", "Ljava/util/EnumSet;"), CHANNEL_MASK, 1);
}

void audio_info_put(JNIEnv *env, const Audio *a, jobject info, int bufferSize)
{
    set_enum(env, info, "format", AUDIO_FORMAT, a->format == FORMAT_FLOAT);
    set_int(env, info, "nchannels", a->nchannels);
    set_int(env, info, "sampleRate", a->sampleRate);
    bits_to_set(env, get_obj(env, info, "channelMask", "Ljava/util/EnumSet;"), CHANNEL_MASK, a->channelMask, 1);
    set_int(env, info, "bufferSize", bufferSize);
}

JNIEXPORT void NAT(PXCMAudio, QueryInfo)(JNIEnv *env, jclass c, jlong h, jobject info)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    if (a && info) audio_info_put(env, a, info, audio_samples(a));
}

JNIEXPORT jobject NAT(PXCMAudio, QueryOptions)(JNIEnv *env, jclass c, jlong h)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    jclass es = (*env)->FindClass(env, "java/util/EnumSet");
    jobject set = (*env)->CallStaticObjectMethod(env, es,
        (*env)->GetStaticMethodID(env, es, "noneOf", "(Ljava/lang/Class;)Ljava/util/EnumSet;"),
        (*env)->FindClass(env, "intel/rssdk/PXCMAudio$Option"));
    if (a) bits_to_set(env, set, "intel/rssdk/PXCMAudio$Option", a->options, 0);
    return set;
}

JNIEXPORT void NAT(PXCMAudio, SetOptions)(JNIEnv *env, jclass c, jlong h, jobject options)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    if (a) a->options = set_to_bits(env, options, "intel/rssdk/PXCMAudio$Option", 0);
}

JNIEXPORT jlong NAT(PXCMAudio, QueryTimeStamp)(JNIEnv *env, jclass c, jlong h)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    return a ? a->timeStamp : 0;
}

JNIEXPORT void NAT(PXCMAudio, SetTimeStamp)(JNIEnv *env, jclass c, jlong h, jlong timeStamp)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    if (a) a->timeStamp = timeStamp;
}

JNIEXPORT jobject NAT(PXCMAudio, CopyAudio)(JNIEnv *env, jclass c, jlong h, jobject audio)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    Audio *src = audio ? (Audio *)obj_of(get_long(env, audio, "instance"), CUID_AUDIO) : NULL;
    if (!a || !src) return status(env, ST_HANDLE_INVALID);
    audio_set_data(a, src->data, src->bytes);
    a->format = src->format;
    a->nchannels = src->nchannels;
    a->sampleRate = src->sampleRate;
    a->channelMask = src->channelMask;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMAudio, AcquireAccess)(JNIEnv *env, jclass c, jlong h, jobject access,
    jint format, jint option, jobject data)
{
    Audio *a = (Audio *)obj_of(h, CUID_AUDIO);
    if (!a || !data) return status(env, ST_HANDLE_INVALID);
    if (format != a->format) return status(env, ST_PARAM_UNSUPPORTED);
    set_long(env, data, "dataPtr", HANDLE(a->data));
    set_enum(env, data, "format", AUDIO_FORMAT, a->format == FORMAT_FLOAT);
    set_int(env, data, "dataSize", audio_samples(a));
    set_long(env, data, "nativeRef", h);
    return status(env, ST_NO_ERROR);
}

/* Ends the access: the array calls through data reach no buffer after it. */
JNIEXPORT jobject NAT(PXCMAudio, ReleaseAccess)(JNIEnv *env, jclass c, jlong h, jobject data)
{
    if (!obj_of(h, CUID_AUDIO) || !data) return status(env, ST_HANDLE_INVALID);
    set_long(env, data, "dataPtr", 0);
    set_long(env, data, "nativeRef", 0);
    return status(env, ST_NO_ERROR);
}

/* AudioData: the array calls copy the held samples' bytes, as many as fit. */
static jarray to_array(JNIEnv *env, jlong ref, jarray array, int elem)
{
    Audio *a = (Audio *)obj_of(ref, CUID_AUDIO);
    if (!a || !array) return array;
    int n = (*env)->GetArrayLength(env, array) * elem;
    void *p = (*env)->GetPrimitiveArrayCritical(env, array, NULL);
    memcpy(p, a->data, n < a->bytes ? n : a->bytes);
    (*env)->ReleasePrimitiveArrayCritical(env, array, p, 0);
    return array;
}

static void from_array(JNIEnv *env, jlong ref, jarray array, int elem)
{
    Audio *a = (Audio *)obj_of(ref, CUID_AUDIO);
    if (!a || !array) return;
    int bytes = (*env)->GetArrayLength(env, array) * elem;
    void *p = (*env)->GetPrimitiveArrayCritical(env, array, NULL);
    audio_set_data(a, p, bytes);
    (*env)->ReleasePrimitiveArrayCritical(env, array, p, JNI_ABORT);
}

JNIEXPORT jbyteArray NEST(PXCMAudio, AudioData, ToByteArray)(JNIEnv *env, jclass c, jlong ref, jbyteArray array) { return to_array(env, ref, array, 1); }
JNIEXPORT jshortArray NEST(PXCMAudio, AudioData, ToShortArray)(JNIEnv *env, jclass c, jlong ref, jshortArray array) { return to_array(env, ref, array, 2); }
JNIEXPORT jintArray NEST(PXCMAudio, AudioData, ToIntArray)(JNIEnv *env, jclass c, jlong ref, jintArray array) { return to_array(env, ref, array, 4); }
JNIEXPORT jfloatArray NEST(PXCMAudio, AudioData, ToFloatArray)(JNIEnv *env, jclass c, jlong ref, jfloatArray array) { return to_array(env, ref, array, 4); }
JNIEXPORT void NEST(PXCMAudio, AudioData, FromByteArray)(JNIEnv *env, jclass c, jlong ref, jbyteArray array) { from_array(env, ref, array, 1); }
JNIEXPORT void NEST(PXCMAudio, AudioData, FromShortArray)(JNIEnv *env, jclass c, jlong ref, jshortArray array) { from_array(env, ref, array, 2); }
JNIEXPORT void NEST(PXCMAudio, AudioData, FromFloatArray)(JNIEnv *env, jclass c, jlong ref, jfloatArray array) { from_array(env, ref, array, 4); }

/* PXCMAudioSource */
typedef struct {
    Obj o;
    int ndevices, current;
    float volume;
} Source;

Obj *audio_source_new(void)
{
    Source *s = (Source *)obj_new(sizeof(Source), CUID_AUDIO_SOURCE);
    s->current = -1;
    s->volume = 1;
    return &s->o;
}

JNIEXPORT void NAT(PXCMAudioSource, ScanDevices)(JNIEnv *env, jclass c, jlong h)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    if (s) s->ndevices = 2;
}

JNIEXPORT jint NAT(PXCMAudioSource, QueryDeviceNum)(JNIEnv *env, jclass c, jlong h)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    return s ? s->ndevices : 0;
}

JNIEXPORT jobject NAT(PXCMAudioSource, QueryDeviceInfo)(JNIEnv *env, jclass c, jlong h, jint i, jobject info)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    if (!s || !info) return status(env, ST_HANDLE_INVALID);
    if (i == -1) i = s->current;
    if (i < 0 || i >= s->ndevices) return status(env, ST_ITEM_UNAVAILABLE);
    char did[32], name[48];
    snprintf(did, sizeof did, "stand-in-capture-%d", i);
    snprintf(name, sizeof name, "Stand-in capture device %d", i);
    set_str(env, info, "did", did);
    set_str(env, info, "name", name);
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMAudioSource, SetDevice)(JNIEnv *env, jclass c, jlong h, jobject info)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    if (!s || !info) return status(env, ST_HANDLE_INVALID);
    char did[64], want[32];
    get_str(env, info, "did", did, sizeof did);
    for (int i = 0; i < s->ndevices; i++) {
        snprintf(want, sizeof want, "stand-in-capture-%d", i);
        if (!strcmp(did, want)) {
            s->current = i;
            return status(env, ST_NO_ERROR);
        }
    }
    return status(env, ST_ITEM_UNAVAILABLE);
}

JNIEXPORT jfloat NAT(PXCMAudioSource, QueryVolume)(JNIEnv *env, jclass c, jlong h)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    return s ? s->volume : 0;
}

JNIEXPORT jobject NAT(PXCMAudioSource, SetVolume)(JNIEnv *env, jclass c, jlong h, jfloat volume)
{
    Source *s = (Source *)obj_of(h, CUID_AUDIO_SOURCE);
    if (!s) return status(env, ST_HANDLE_INVALID);
    if (!(volume >= 0 && volume <= 1)) return status(env, ST_PARAM_UNSUPPORTED);
    s->volume = volume;
    return status(env, ST_NO_ERROR);
}
