/* Stand-in for the native runtime: objects, reference counts, casts, the session and sync points,
 * and the JNI helpers that the other stand-in files share. */
#include "rssdk.h"

Obj *obj_new(size_t size, jint cuid)
{
    Obj *o = calloc(1, size);
    o->cuid = cuid;
    o->refs = 1;
    return o;
}

Obj *obj_of(jlong h, jint cuid)
{
    Obj *o = (Obj *)(intptr_t)h;
    return o && o->cuid == cuid ? o : NULL;
}

void obj_release(JNIEnv *env, Obj *o)
{
    if (!o || --o->refs > 0) return;
    if (o->done) o->done(env, o);
    free(o);
}

jobject status(JNIEnv *env, int st)
{
    static const char *names[] = { "PXCM_STATUS_HANDLE_INVALID", "PXCM_STATUS_ITEM_UNAVAILABLE",
        "PXCM_STATUS_DATA_UNAVAILABLE", "PXCM_STATUS_PARAM_UNSUPPORTED", "PXCM_STATUS_FILE_READ_FAILED",
        "PXCM_STATUS_FILE_WRITE_FAILED", "PXCM_STATUS_NO_ERROR" };
    if ((*env)->ExceptionCheck(env)) return NULL; /* a handler threw: Java rethrows it on return */
    jclass c = (*env)->FindClass(env, "intel/rssdk/pxcmStatus");
    jobject s = (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, names[st], "Lintel/rssdk/pxcmStatus;"));
    (*env)->DeleteLocalRef(env, c);
    return s;
}

static jfieldID fid(JNIEnv *env, jobject o, const char *f, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID id = (*env)->GetFieldID(env, c, f, sig);
    (*env)->DeleteLocalRef(env, c);
    return id;
}

jint get_int(JNIEnv *env, jobject o, const char *f) { return (*env)->GetIntField(env, o, fid(env, o, f, "I")); }
void set_int(JNIEnv *env, jobject o, const char *f, jint v) { (*env)->SetIntField(env, o, fid(env, o, f, "I"), v); }
jfloat get_float(JNIEnv *env, jobject o, const char *f) { return (*env)->GetFloatField(env, o, fid(env, o, f, "F")); }
void set_float(JNIEnv *env, jobject o, const char *f, jfloat v) { (*env)->SetFloatField(env, o, fid(env, o, f, "F"), v); }
jlong get_long(JNIEnv *env, jobject o, const char *f) { return (*env)->GetLongField(env, o, fid(env, o, f, "J")); }
void set_long(JNIEnv *env, jobject o, const char *f, jlong v) { (*env)->SetLongField(env, o, fid(env, o, f, "J"), v); }
jboolean get_bool(JNIEnv *env, jobject o, const char *f) { return (*env)->GetBooleanField(env, o, fid(env, o, f, "Z")); }
void set_bool(JNIEnv *env, jobject o, const char *f, jboolean v) { (*env)->SetBooleanField(env, o, fid(env, o, f, "Z"), v); }
jobject get_obj(JNIEnv *env, jobject o, const char *f, const char *sig) { return (*env)->GetObjectField(env, o, fid(env, o, f, sig)); }
void set_obj(JNIEnv *env, jobject o, const char *f, const char *sig, jobject v) { (*env)->SetObjectField(env, o, fid(env, o, f, sig), v); }

char *jstr_dup(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

void get_str(JNIEnv *env, jobject o, const char *f, char *buf, size_t size)
{
    char *s = jstr_dup(env, get_obj(env, o, f, "Ljava/lang/String;"));
    buf[0] = 0;
    if (s) strncat(buf, s, size - 1);
    free(s);
}

void set_str(JNIEnv *env, jobject o, const char *f, const char *v)
{
    set_obj(env, o, f, "Ljava/lang/String;", (*env)->NewStringUTF(env, v));
}

int enum_ordinal(JNIEnv *env, jobject e)
{
    if (!e) return -1;
    jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Enum"), "ordinal", "()I");
    return (*env)->CallIntMethod(env, e, m);
}

static jobjectArray enum_values(JNIEnv *env, const char *cls)
{
    char sig[160];
    snprintf(sig, sizeof sig, "()[L%s;", cls);
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "values", sig));
}

jobject enum_at(JNIEnv *env, const char *cls, int ordinal)
{
    jobjectArray all = enum_values(env, cls);
    jobject e = ordinal < 0 || ordinal >= (*env)->GetArrayLength(env, all) ? NULL : (*env)->GetObjectArrayElement(env, all, ordinal);
    (*env)->DeleteLocalRef(env, all);
    return e;
}

int get_enum(JNIEnv *env, jobject o, const char *f, const char *cls)
{
    char sig[160];
    snprintf(sig, sizeof sig, "L%s;", cls);
    return enum_ordinal(env, get_obj(env, o, f, sig));
}

void set_enum(JNIEnv *env, jobject o, const char *f, const char *cls, int ordinal)
{
    char sig[160];
    snprintf(sig, sizeof sig, "L%s;", cls);
    set_obj(env, o, f, sig, enum_at(env, cls, ordinal));
}

static jint enum_bit(JNIEnv *env, jobject e, int by_value)
{
    return by_value ? get_int(env, e, "value") : 1 << enum_ordinal(env, e);
}

jint set_to_bits(JNIEnv *env, jobject set, const char *cls, int by_value)
{
    jint bits = 0;
    if (!set) return 0;
    jmethodID contains = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Set"), "contains", "(Ljava/lang/Object;)Z");
    jobjectArray all = enum_values(env, cls);
    for (int i = 0; i < (*env)->GetArrayLength(env, all); i++) {
        jobject e = (*env)->GetObjectArrayElement(env, all, i);
        if ((*env)->CallBooleanMethod(env, set, contains, e)) bits |= enum_bit(env, e, by_value);
        (*env)->DeleteLocalRef(env, e);
    }
    return bits;
}

void bits_to_set(JNIEnv *env, jobject set, const char *cls, jint bits, int by_value)
{
    jclass sc = (*env)->FindClass(env, "java/util/Set");
    jmethodID add = (*env)->GetMethodID(env, sc, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallVoidMethod(env, set, (*env)->GetMethodID(env, sc, "clear", "()V"));
    jobjectArray all = enum_values(env, cls);
    for (int i = 0; i < (*env)->GetArrayLength(env, all); i++) {
        jobject e = (*env)->GetObjectArrayElement(env, all, i);
        if (bits & enum_bit(env, e, by_value)) (*env)->CallBooleanMethod(env, set, add, e);
        (*env)->DeleteLocalRef(env, e);
    }
}

jobject new_obj(JNIEnv *env, const char *cls)
{
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

void put_floats(JNIEnv *env, jobject p, const char *names, const float *v)
{
    for (char f[2] = { 0, 0 }; (f[0] = *names); names++, v++) set_float(env, p, f, *v);
}

void put_ints(JNIEnv *env, jobject p, const char *names, const jint *v)
{
    for (char f[2] = { 0, 0 }; (f[0] = *names); names++, v++) set_int(env, p, f, *v);
}

void get_floats(JNIEnv *env, jobject p, const char *names, float *v)
{
    for (char f[2] = { 0, 0 }; (f[0] = *names); names++, v++) *v = get_float(env, p, f);
}

void put_point(JNIEnv *env, jobject o, const char *f, const char *sig, const char *names, const float *v)
{
    put_floats(env, get_obj(env, o, f, sig), names, v);
}

/* PXCMBase and PXCMAddRef: every object counts references and casts to its own CUID, 0 and PXCMAddRef. */
JNIEXPORT jlong NAT(PXCMBase, DynamicCast)(JNIEnv *env, jclass c, jlong h, jint cuid)
{
    Obj *o = (Obj *)(intptr_t)h;
    return o && (cuid == o->cuid || cuid == 0 || cuid == CUID_ADDREF) ? h : 0;
}

JNIEXPORT void NAT(PXCMBase, Release)(JNIEnv *env, jclass c, jlong h)
{
    obj_release(env, (Obj *)(intptr_t)h);
}

JNIEXPORT jint NAT(PXCMAddRef, AddRef)(JNIEnv *env, jobject self, jlong h)
{
    Obj *o = (Obj *)(intptr_t)h;
    return o ? ++o->refs : 0;
}

/* PXCMSession */
JNIEXPORT jlong NAT(PXCMSession, CreateInstance)(JNIEnv *env, jclass c)
{
    return HANDLE(obj_new(sizeof(Obj), CUID_SESSION));
}

JNIEXPORT jlong NAT(PXCMSession, CreateImpl)(JNIEnv *env, jclass c, jlong h, jint cuid)
{
    if (!obj_of(h, CUID_SESSION)) return 0;
    switch (cuid) {
    case CUID_AUDIO: return HANDLE(audio_new());
    case CUID_AUDIO_SOURCE: return HANDLE(audio_source_new());
    case CUID_SPEECH_RECOGNITION: return HANDLE(speech_recognition_new());
    case CUID_SPEECH_SYNTHESIS: return HANDLE(speech_synthesis_new());
    case CUID_FACE_MODULE: return HANDLE(face_module_new());
    case CUID_3DSCAN: return HANDLE(scan_new());
    case CUID_3DSEG: return HANDLE(seg_new());
    case 21845331: case 38622547: case 55399763: return HANDLE(smoother_new(cuid));
    /* The CUIDs of PXCMBase.QueryInstance whose objects hold only the header. */
    case -2080953776: case -1820065340: case -1728306093: case -1524431428: case -661576891:
    case -661306591: case 21844804: case 38622020: case 55399236: case CUID_SESSION:
    case CUID_IMAGE: case 1196250960: case 1229620535: case CUID_HAND_MODULE: case 1330467652:
    case CUID_SMOOTHER: case CUID_SYNC_POINT: case 1380667988: case CUID_ADDREF: case 1647936547:
    case 1775611958:
        return HANDLE(obj_new(sizeof(Obj), cuid));
    }
    return 0;
}

/* PXCMSyncPoint: a stand-in sync point is signalled at once. */
JNIEXPORT jobject NAT(PXCMSyncPoint, Synchronize)(JNIEnv *env, jclass c, jlong h, jint timeout)
{
    return status(env, obj_of(h, CUID_SYNC_POINT) ? ST_NO_ERROR : ST_HANDLE_INVALID);
}

JNIEXPORT jobject NAT(PXCMSyncPoint, SynchronizeEx)(JNIEnv *env, jclass c, jlong h, jint count,
    jlongArray handles, jobject index, jint timeout)
{
    jlong *hs = (*env)->GetLongArrayElements(env, handles, NULL);
    int ok = 1;
    for (int i = 0; i < count; i++) ok = ok && obj_of(hs[i], CUID_SYNC_POINT);
    (*env)->ReleaseLongArrayElements(env, handles, hs, JNI_ABORT);
    if (!ok) return status(env, ST_HANDLE_INVALID);
    set_int(env, index, "intValue", 0);
    return status(env, ST_NO_ERROR);
}
