/* Stand-in for the native runtime: the smoothers of PXCMSmoother, in 1, 2 and 3 dimensions. */
#include <math.h>
#include "rssdk.h"

enum { QUADRATIC, SPRING, STABILIZER, WEIGHTED };

typedef struct {
    Obj o;
    int kind, dims, seen, n;
    float strength, radius, smoothness;
    float last[3];
    float *weights;
    float (*history)[3]; /* newest first */
} Smoother;

static const jint cuids[] = { 21845331, 38622547, 55399763 };

static void smoother_done(JNIEnv *env, Obj *o)
{
    free(((Smoother *)o)->weights);
    free(((Smoother *)o)->history);
}

/* A smoother made by PXCMSession_CreateImpl is a quadratic one with smoothness 0: it passes values through. */
Obj *smoother_new(jint cuid)
{
    Smoother *s = (Smoother *)obj_new(sizeof(Smoother), cuid);
    s->dims = cuid == cuids[0] ? 1 : cuid == cuids[1] ? 2 : 3;
    s->o.done = smoother_done;
    return &s->o;
}

static jlong create(jlong h, int kind, int dims, float strength, float radius, float smoothness)
{
    if (!obj_of(h, CUID_SMOOTHER) || dims < 1 || dims > 3) return 0;
    Smoother *s = (Smoother *)smoother_new(cuids[dims - 1]);
    s->kind = kind;
    s->strength = strength;
    s->radius = radius;
    s->smoothness = smoothness;
    return HANDLE(s);
}

JNIEXPORT jlong NAT(PXCMSmoother, CreateStabilizer)(JNIEnv *env, jclass c, jlong h, jfloat strength, jfloat radius, jint dims)
{
    return create(h, STABILIZER, dims, strength, radius, 0);
}

JNIEXPORT jlong NAT(PXCMSmoother, CreateQuadratic)(JNIEnv *env, jclass c, jlong h, jfloat smoothness, jint dims)
{
    return create(h, QUADRATIC, dims, 0, 0, smoothness);
}

JNIEXPORT jlong NAT(PXCMSmoother, CreateSpring)(JNIEnv *env, jclass c, jlong h, jfloat smoothness, jint dims)
{
    return create(h, SPRING, dims, 0, 0, smoothness);
}

JNIEXPORT jlong NAT(PXCMSmoother, CreateWeighted)(JNIEnv *env, jclass c, jlong h, jfloatArray weights, jint dims)
{
    int n = (*env)->GetArrayLength(env, weights);
    if (n == 0) return 0;
    Smoother *s = (Smoother *)(intptr_t)create(h, WEIGHTED, dims, 0, 0, 0);
    if (!s) return 0;
    s->n = n;
    s->weights = malloc(n * sizeof(float));
    s->history = calloc(n, sizeof *s->history);
    (*env)->GetFloatArrayRegion(env, weights, 0, n, s->weights);
    return HANDLE(s);
}

static void smooth(Smoother *s, const float *in, float *out)
{
    int d = s->dims;
    if (s->kind == WEIGHTED) {
        memmove(s->history + 1, s->history, (s->n - 1) * sizeof *s->history);
        memcpy(s->history[0], in, d * sizeof(float));
        if (s->seen < s->n) s->seen++;
        float sum = 0;
        for (int k = 0; k < d; k++) out[k] = 0;
        for (int i = 0; i < s->seen; i++) {
            sum += s->weights[i];
            for (int k = 0; k < d; k++) out[k] += s->weights[i] * s->history[i][k];
        }
        for (int k = 0; k < d; k++) out[k] /= sum;
        return;
    }
    if (!s->seen) {
        s->seen = 1;
        memcpy(out, in, d * sizeof(float));
    } else {
        float dist = 0, fraction = 1 - s->smoothness;
        for (int k = 0; k < d; k++) dist += (in[k] - s->last[k]) * (in[k] - s->last[k]);
        if (s->kind == STABILIZER) fraction = sqrtf(dist) <= s->radius ? 0 : 1 - s->strength;
        for (int k = 0; k < d; k++) out[k] = s->last[k] + (in[k] - s->last[k]) * fraction;
    }
    memcpy(s->last, out, d * sizeof(float));
}

JNIEXPORT jfloat JNICALL Java_intel_rssdk_PXCMSmoother_PXCMSmoother_1SmoothValue__JF(JNIEnv *env, jclass c, jlong h, jfloat value)
{
    Smoother *s = (Smoother *)obj_of(h, cuids[0]);
    float out = value;
    if (s) smooth(s, &value, &out);
    return out;
}

static void smooth_point(JNIEnv *env, jlong h, int dims, jobject input, jobject output)
{
    const char *names = dims == 2 ? "xy" : "xyz";
    float in[3], out[3];
    Smoother *s = (Smoother *)obj_of(h, cuids[dims - 1]);
    get_floats(env, input, names, in);
    memcpy(out, in, sizeof in);
    if (s) smooth(s, in, out);
    put_floats(env, output, names, out);
}

JNIEXPORT void JNICALL Java_intel_rssdk_PXCMSmoother_PXCMSmoother_1SmoothValue__JLintel_rssdk_PXCMPointF32_2Lintel_rssdk_PXCMPointF32_2(
    JNIEnv *env, jclass c, jlong h, jobject input, jobject output)
{
    smooth_point(env, h, 2, input, output);
}

JNIEXPORT void JNICALL Java_intel_rssdk_PXCMSmoother_PXCMSmoother_1SmoothValue__JLintel_rssdk_PXCMPoint3DF32_2Lintel_rssdk_PXCMPoint3DF32_2(
    JNIEnv *env, jclass c, jlong h, jobject input, jobject output)
{
    smooth_point(env, h, 3, input, output);
}

static void reset(jlong h, int dims)
{
    Smoother *s = (Smoother *)obj_of(h, cuids[dims - 1]);
    if (s) s->seen = 0;
}

JNIEXPORT void NAT(PXCMSmoother, Smoother1D_1Reset)(JNIEnv *env, jclass c, jlong h) { reset(h, 1); }
JNIEXPORT void NAT(PXCMSmoother, Smoother2D_1Reset)(JNIEnv *env, jclass c, jlong h) { reset(h, 2); }
JNIEXPORT void NAT(PXCMSmoother, Smoother3D_1Reset)(JNIEnv *env, jclass c, jlong h) { reset(h, 3); }
