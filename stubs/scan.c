/* Stand-in for the native runtime: 3D scanning (PXCM3DScan) and user segmentation (PXCM3DSeg).
 * There is no camera: each preview or segmented image is one simulated frame. */
#include <math.h>
#include "rssdk.h"

#define SCAN "intel/rssdk/PXCM3DScan"
#define P3 "Lintel/rssdk/PXCMPoint3DF32;"

typedef struct {
    Obj o;
    int minFrames, mode, options, resolution[3], textureWidth, textureHeight, targetTriangles, frames;
    float box[2][3];
} Scan;

Obj *scan_new(void)
{
    Scan *s = (Scan *)obj_new(sizeof(Scan), CUID_3DSCAN);
    s->minFrames = 2;
    s->textureWidth = s->textureHeight = 2048;
    return &s->o;
}

JNIEXPORT void NAT(PXCM3DScan, QueryConfiguration)(JNIEnv *env, jclass c, jlong h, jobject config)
{
    Scan *s = (Scan *)obj_of(h, CUID_3DSCAN);
    if (!s || !config) return;
    set_int(env, config, "min_frames_before_scan_start", s->minFrames);
    set_enum(env, config, "mode", SCAN "$ScanningMode", s->mode);
    set_enum(env, config, "options", SCAN "$ReconstructionOption", s->options);
    jobjectArray box = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "intel/rssdk/PXCMPoint3DF32"), NULL);
    for (int i = 0; i < 2; i++) {
        jobject p = new_obj(env, "intel/rssdk/PXCMPoint3DF32");
        put_floats(env, p, "xyz", s->box[i]);
        (*env)->SetObjectArrayElement(env, box, i, p);
    }
    set_obj(env, config, "scanningVolumeBoundingBox", "[" P3, box);
    jintArray res = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, res, 0, 3, s->resolution);
    set_obj(env, config, "scanningVolumeResolution", "[I", res);
    jclass sc = (*env)->FindClass(env, "intel/rssdk/PXCMSizeI32");
    set_obj(env, config, "textureResolution", "Lintel/rssdk/PXCMSizeI32;", (*env)->NewObject(env, sc,
        (*env)->GetMethodID(env, sc, "<init>", "(II)V"), s->textureWidth, s->textureHeight));
    set_int(env, config, "targetTriangles", s->targetTriangles);
}

JNIEXPORT jobject NAT(PXCM3DScan, SetConfiguration)(JNIEnv *env, jclass c, jlong h, jobject config)
{
    Scan *s = (Scan *)obj_of(h, CUID_3DSCAN);
    if (!s || !config) return status(env, ST_HANDLE_INVALID);
    s->minFrames = get_int(env, config, "min_frames_before_scan_start");
    s->mode = get_enum(env, config, "mode", SCAN "$ScanningMode");
    s->options = get_enum(env, config, "options", SCAN "$ReconstructionOption");
    jobjectArray box = get_obj(env, config, "scanningVolumeBoundingBox", "[" P3);
    for (int i = 0; i < 2; i++) {
        jobject p = box && i < (*env)->GetArrayLength(env, box) ? (*env)->GetObjectArrayElement(env, box, i) : NULL;
        memset(s->box[i], 0, sizeof s->box[i]);
        if (p) get_floats(env, p, "xyz", s->box[i]);
    }
    jintArray res = get_obj(env, config, "scanningVolumeResolution", "[I");
    memset(s->resolution, 0, sizeof s->resolution);
    if (res) (*env)->GetIntArrayRegion(env, res, 0, (*env)->GetArrayLength(env, res) < 3 ? (*env)->GetArrayLength(env, res) : 3, s->resolution);
    jobject size = get_obj(env, config, "textureResolution", "Lintel/rssdk/PXCMSizeI32;");
    if (size) {
        s->textureWidth = get_int(env, size, "width");
        s->textureHeight = get_int(env, size, "height");
    }
    s->targetTriangles = get_int(env, config, "targetTriangles");
    s->frames = 0;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jlong NAT(PXCM3DScan, AcquirePreviewImage)(JNIEnv *env, jclass c, jlong h)
{
    Scan *s = (Scan *)obj_of(h, CUID_3DSCAN);
    if (!s) return 0;
    s->frames++;
    return HANDLE(obj_new(sizeof(Obj), CUID_IMAGE));
}

JNIEXPORT jboolean NAT(PXCM3DScan, IsScanning)(JNIEnv *env, jclass c, jlong h)
{
    Scan *s = (Scan *)obj_of(h, CUID_3DSCAN);
    return s && s->frames >= s->minFrames;
}

/* A tetrahedron, the smallest closed mesh, with outward faces: a corner and one vertex along each axis. */
static const int faces[4][3] = { { 0, 2, 1 }, { 0, 1, 3 }, { 0, 3, 2 }, { 1, 2, 3 } };

JNIEXPORT jobject NAT(PXCM3DScan, Reconstruct)(JNIEnv *env, jclass c, jlong h, jobject format, jstring path)
{
    Scan *s = (Scan *)obj_of(h, CUID_3DSCAN);
    int fmt = enum_ordinal(env, format);
    if (!s) return status(env, ST_HANDLE_INVALID);
    if (fmt < 0) return status(env, ST_PARAM_UNSUPPORTED);
    if (s->frames < s->minFrames) return status(env, ST_DATA_UNAVAILABLE);
    char *name = jstr_dup(env, path);
    FILE *f = name ? fopen(name, "w") : NULL;
    free(name);
    if (!f) return status(env, ST_FILE_WRITE_FAILED);
    /* It spans the scanning volume; an empty one gives 0.1 m at the origin. */
    float vertices[4][3] = { { 0 } }, size[3];
    int empty = 0;
    for (int k = 0; k < 3; k++) if ((size[k] = s->box[1][k] - s->box[0][k]) <= 0) empty = 1;
    for (int v = 0; v < 4; v++)
        for (int k = 0; k < 3; k++) vertices[v][k] = empty ? (v == k + 1) * 0.1f : s->box[0][k] + (v == k + 1) * size[k];
    if (fmt == 1) fprintf(f, "ply\nformat ascii 1.0\nelement vertex 4\nproperty float x\nproperty float y\n"
                             "property float z\nelement face 4\nproperty list uchar int vertex_indices\nend_header\n");
    if (fmt == 2) fprintf(f, "solid scan\n");
    for (int v = 0; v < 4 && fmt < 2; v++)
        fprintf(f, fmt == 0 ? "v %g %g %g\n" : "%g %g %g\n", vertices[v][0], vertices[v][1], vertices[v][2]);
    for (int i = 0; i < 4; i++) {
        const int *t = faces[i];
        if (fmt == 0) fprintf(f, "f %d %d %d\n", t[0] + 1, t[1] + 1, t[2] + 1);
        if (fmt == 1) fprintf(f, "3 %d %d %d\n", t[0], t[1], t[2]);
        if (fmt != 2) continue;
        const float *a = vertices[t[0]], *b = vertices[t[1]], *d = vertices[t[2]];
        float u[3] = { b[0] - a[0], b[1] - a[1], b[2] - a[2] }, w[3] = { d[0] - a[0], d[1] - a[1], d[2] - a[2] };
        float n[3] = { u[1] * w[2] - u[2] * w[1], u[2] * w[0] - u[0] * w[2], u[0] * w[1] - u[1] * w[0] };
        float len = sqrtf(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        fprintf(f, "facet normal %g %g %g\nouter loop\n", n[0] / len, n[1] / len, n[2] / len);
        for (int k = 0; k < 3; k++) fprintf(f, "vertex %g %g %g\n", vertices[t[k]][0], vertices[t[k]][1], vertices[t[k]][2]);
        fprintf(f, "endloop\nendfacet\n");
    }
    if (fmt == 2) fprintf(f, "endsolid scan\n");
    return status(env, fclose(f) == 0 ? ST_NO_ERROR : ST_FILE_WRITE_FAILED);
}

/* PXCM3DSeg: the simulated user goes in range, too close, too far, and round again. */
typedef struct {
    Obj o;
    int frame;
    jobject handler, data;
} Seg;

static void seg_unsubscribe(JNIEnv *env, Obj *o)
{
    Seg *s = (Seg *)o;
    if (s->handler) (*env)->DeleteGlobalRef(env, s->handler);
    if (s->data) (*env)->DeleteGlobalRef(env, s->data);
    s->handler = s->data = NULL;
}

Obj *seg_new(void)
{
    Seg *s = (Seg *)obj_new(sizeof(Seg), CUID_3DSEG);
    s->o.done = seg_unsubscribe;
    return &s->o;
}

JNIEXPORT jlong NAT(PXCM3DSeg, AcquireSegmentedImage)(JNIEnv *env, jclass c, jlong h)
{
    Seg *s = (Seg *)obj_of(h, CUID_3DSEG);
    if (!s) return 0;
    s->frame++;
    if (s->handler) {
        set_enum(env, s->data, "label", "intel/rssdk/PXCM3DSeg$AlertData$AlertEvent", (s->frame - 1) % 3);
        set_long(env, s->data, "timeStamp", s->frame * 333333LL);
        (*env)->CallVoidMethod(env, s->handler, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s->handler),
            "OnAlert", "(Lintel/rssdk/PXCM3DSeg$AlertData;)V"), s->data);
        if ((*env)->ExceptionCheck(env)) return 0;
    }
    return HANDLE(obj_new(sizeof(Obj), CUID_IMAGE));
}

JNIEXPORT void NAT(PXCM3DSeg, Subscribe)(JNIEnv *env, jclass c, jlong h, jobject handler, jobject data)
{
    Seg *s = (Seg *)obj_of(h, CUID_3DSEG);
    if (!s) return;
    seg_unsubscribe(env, &s->o);
    if (!handler) return;
    s->handler = (*env)->NewGlobalRef(env, handler);
    s->data = (*env)->NewGlobalRef(env, data);
}
