/* Stand-in for the native runtime: hand tracking (PXCMHandModule, PXCMHandData). There is no camera:
 * each Update is one simulated frame with a left and a right hand that move a little every frame. */
#include <math.h>
#include "rssdk.h"

#define HD "intel/rssdk/PXCMHandData"
#define P3 "Lintel/rssdk/PXCMPoint3DF32;"
#define P4 "Lintel/rssdk/PXCMPoint4DF32;"

enum { ALERT_DETECTED = 0, ALERT_TRACKED = 2, ALERT_CALIBRATED = 4 };

typedef struct HandData HandData;
typedef struct { HandData *owner; int index; } Hand;    /* an IHand handle */
typedef struct { Hand *hand; int outer; } Contour;      /* an IContour handle */
struct HandData {
    Obj o;
    int frame;
    Hand hands[2];
    Contour contours[2][2];
};

/* The simulated hands: id, body side (BodySideType ordinal), first frame, image x, depth in metres. */
static const struct { int id, side, first; float x, depth; } sim[2] = {
    { 3, 1, 2, 200, 0.45f },
    { 7, 2, 1, 440, 0.35f },
};

JNIEXPORT jlong NAT(PXCMHandModule, CreateOutput)(JNIEnv *env, jclass c, jlong h)
{
    if (!obj_of(h, CUID_HAND_MODULE)) return 0;
    HandData *d = (HandData *)obj_new(sizeof(HandData), CUID_HAND_DATA);
    for (int i = 0; i < 2; i++) {
        d->hands[i] = (Hand){ d, i };
        d->contours[i][0] = (Contour){ &d->hands[i], 1 };
        d->contours[i][1] = (Contour){ &d->hands[i], 0 };
    }
    return HANDLE(d);
}

static int present(HandData *d, int i) { return d->frame >= sim[i].first; }
static int age(Hand *h) { return h->owner->frame - sim[h->index].first; }
static jlong time_stamp(int frame) { return frame * 333333LL; }

/* The hand's centre in the image at an age, and its box. */
static void centre(Hand *h, int a, float *x, float *y) { *x = sim[h->index].x + 2 * a; *y = 240 - a; }
static void box(Hand *h, jint r[4])
{
    float x, y;
    centre(h, age(h), &x, &y);
    r[0] = (jint)x - 50; r[1] = (jint)y - 60; r[2] = 100; r[3] = 120;
}

/* Image point (x, y) at depth z to world coordinates, focal length 600 pixels. */
static void to_world(float x, float y, float z, float w[3])
{
    w[0] = (x - 320) * z / 600; w[1] = (240 - y) * z / 600; w[2] = z;
}

/* Offset in pixels and depth of a joint from the hand centre: wrist, centre, then 4 per finger. */
static void joint_offset(int index, int joint, float o[3])
{
    int f = (joint - 2) / 4, k = (joint - 2) % 4;
    if (joint < 2) { o[0] = 0; o[1] = joint ? 0 : 55; o[2] = 0; return; }
    o[0] = (f - 2) * 18.0f * (sim[index].side == 1 ? -1 : 1);
    o[1] = -(20 + 12.0f * k);
    o[2] = -0.005f * k;
}

static void joint_at(Hand *h, int joint, int a, float image[3], float world[3])
{
    float x, y, o[3];
    centre(h, a, &x, &y);
    joint_offset(h->index, joint, o);
    image[0] = x + o[0]; image[1] = y + o[1]; image[2] = sim[h->index].depth + o[2];
    to_world(image[0], image[1], image[2], world);
}

static void palm_orientation(Hand *h, float q[4])
{
    float angle = 0.02f * age(h) * (sim[h->index].side == 1 ? -1 : 1);
    q[0] = 0; q[1] = 0; q[2] = sinf(angle / 2); q[3] = cosf(angle / 2);
}

static void fill_joint(JNIEnv *env, Hand *h, int joint, jobject data, int normalized)
{
    float image[3], world[3], before[3], ignored[3], speed[3] = { 0, 0, 0 }, rot[4], orient[4];
    if (normalized) {
        joint_offset(h->index, joint, image);
        to_world(320 + image[0], 240 + image[1], 0.4f + image[2], world);
    } else {
        joint_at(h, joint, age(h), image, world);
        if (age(h) > 0) {
            joint_at(h, joint, age(h) - 1, ignored, before);
            for (int k = 0; k < 3; k++) speed[k] = world[k] - before[k];
        }
    }
    float bend = joint < 2 ? 0 : 0.1f * ((joint - 2) % 4 + 1);
    rot[0] = sinf(bend / 2); rot[1] = 0; rot[2] = 0; rot[3] = cosf(bend / 2);
    palm_orientation(h, orient);
    set_int(env, data, "confidence", 100);
    put_point(env, data, "positionWorld", P3, "xyz", world);
    put_point(env, data, "positionImage", P3, "xyz", image);
    put_point(env, data, "localRotation", P4, "xyzw", rot);
    put_point(env, data, "globalOrientation", P4, "xyzw", orient);
    put_point(env, data, "speed", P3, "xyz", speed);
}

/* Indexes of the present hands in the order asked for (AccessOrderType ordinal). */
static int order(HandData *d, int type, int out[2])
{
    int n = 0;
    for (int i = 0; i < 2; i++)
        if (present(d, i) && (type != 3 || sim[i].side == 1) && (type != 4 || sim[i].side == 2)) out[n++] = i;
    if (n == 2) {
        int a = out[0], b = out[1];
        int swap = type == 1 ? sim[a].first > sim[b].first : type == 2 ? sim[a].depth > sim[b].depth : sim[a].id > sim[b].id;
        if (swap) { out[0] = b; out[1] = a; }
    }
    return n;
}

JNIEXPORT jobject NAT(PXCMHandData, Update)(JNIEnv *env, jclass c, jlong h)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    if (!d) return status(env, ST_HANDLE_INVALID);
    d->frame++;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jint NAT(PXCMHandData, QueryNumberOfHands)(JNIEnv *env, jclass c, jlong h)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    int idx[2];
    return d ? order(d, 0, idx) : 0;
}

/* Finds the hand at index in that order; st is the status when none. */
static Hand *pick(jlong h, int type, int index, int *st)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    int idx[2];
    *st = !d ? ST_HANDLE_INVALID : !d->frame ? ST_DATA_UNAVAILABLE : ST_ITEM_UNAVAILABLE;
    if (!d || !d->frame || type < 0 || index < 0 || index >= order(d, type, idx)) return NULL;
    *st = ST_NO_ERROR;
    return &d->hands[idx[index]];
}

JNIEXPORT jobject NAT(PXCMHandData, QueryHandId)(JNIEnv *env, jclass c, jlong h, jobject type, jint index, jobject data)
{
    int st;
    Hand *hand = pick(h, enum_ordinal(env, type), index, &st);
    if (hand) set_int(env, data, "intValue", sim[hand->index].id);
    return status(env, st);
}

JNIEXPORT jobject NAT(PXCMHandData, QueryHandData)(JNIEnv *env, jclass c, jlong h, jobject type, jint index, jobject data)
{
    int st;
    Hand *hand = pick(h, enum_ordinal(env, type), index, &st);
    if (hand) set_long(env, data, "longValue", HANDLE(hand));
    return status(env, st);
}

JNIEXPORT jobject NAT(PXCMHandData, QueryHandDataById)(JNIEnv *env, jclass c, jlong h, jint id, jobject data)
{
    int st;
    for (int i = 0; i < 2; i++) {
        Hand *hand = pick(h, 0, i, &st);
        if (hand && sim[hand->index].id == id) {
            set_long(env, data, "longValue", HANDLE(hand));
            return status(env, ST_NO_ERROR);
        }
        if (!hand && st != ST_ITEM_UNAVAILABLE) return status(env, st);
    }
    return status(env, ST_ITEM_UNAVAILABLE);
}

/* Alerts fired by the current frame: detected and tracked on a hand's first frame, calibrated on its next. */
static int alerts(HandData *d, int label[4], int hand[4])
{
    int n = 0;
    for (int i = 0; d && i < 2; i++) {
        if (d->frame == sim[i].first) {
            label[n] = ALERT_DETECTED; hand[n++] = i;
            label[n] = ALERT_TRACKED; hand[n++] = i;
        } else if (d->frame == sim[i].first + 1) {
            label[n] = ALERT_CALIBRATED; hand[n++] = i;
        }
    }
    return n;
}

static void fill_alert(JNIEnv *env, HandData *d, int label, int hand, jobject data)
{
    set_enum(env, data, "label", HD "$AlertType", label);
    set_int(env, data, "handId", sim[hand].id);
    set_long(env, data, "timeStamp", time_stamp(d->frame));
    set_int(env, data, "frameNumber", d->frame);
}

JNIEXPORT jint NAT(PXCMHandData, QueryFiredAlertsNumber)(JNIEnv *env, jclass c, jlong h)
{
    int label[4], hand[4];
    return alerts((HandData *)obj_of(h, CUID_HAND_DATA), label, hand);
}

JNIEXPORT jobject NAT(PXCMHandData, QueryFiredAlertData)(JNIEnv *env, jclass c, jlong h, jint index, jobject data)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    int label[4], hand[4], n = alerts(d, label, hand);
    if (!d) return status(env, ST_HANDLE_INVALID);
    if (index < 0 || index >= n) return status(env, ST_ITEM_UNAVAILABLE);
    fill_alert(env, d, label[index], hand[index], data);
    return status(env, ST_NO_ERROR);
}

static jboolean alert_fired(JNIEnv *env, jlong h, jobject label, int id, jobject data)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    int labels[4], hand[4], n = alerts(d, labels, hand), want = enum_ordinal(env, label);
    for (int i = 0; i < n; i++) {
        if (labels[i] == want && (id < 0 || sim[hand[i]].id == id)) {
            fill_alert(env, d, labels[i], hand[i], data);
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean NAT(PXCMHandData, IsAlertFired)(JNIEnv *env, jclass c, jlong h, jobject label, jobject data)
{
    return alert_fired(env, h, label, -1, data);
}

JNIEXPORT jboolean NAT(PXCMHandData, IsAlertFiredByHand)(JNIEnv *env, jclass c, jlong h, jobject label, jint id, jobject data)
{
    return alert_fired(env, h, label, id, data);
}

/* The right hand waves over and over: start, in progress, end. */
#define GESTURE "wave"
#define WAVER 1

static int gestures(HandData *d) { return d && present(d, WAVER) ? 1 : 0; }

static void fill_gesture(JNIEnv *env, HandData *d, jobject data)
{
    set_long(env, data, "timeStamp", time_stamp(d->frame));
    set_int(env, data, "handId", sim[WAVER].id);
    set_enum(env, data, "state", HD "$GestureStateType", age(&d->hands[WAVER]) % 3);
    set_int(env, data, "frameNumber", d->frame);
    set_str(env, data, "name", GESTURE);
}

JNIEXPORT jint NAT(PXCMHandData, QueryFiredGesturesNumber)(JNIEnv *env, jclass c, jlong h)
{
    return gestures((HandData *)obj_of(h, CUID_HAND_DATA));
}

JNIEXPORT jobject NAT(PXCMHandData, QueryFiredGestureData)(JNIEnv *env, jclass c, jlong h, jint index, jobject data)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    if (!d) return status(env, ST_HANDLE_INVALID);
    if (index < 0 || index >= gestures(d)) return status(env, ST_ITEM_UNAVAILABLE);
    fill_gesture(env, d, data);
    return status(env, ST_NO_ERROR);
}

static jboolean gesture_fired(JNIEnv *env, jlong h, jstring name, int id, jobject data)
{
    HandData *d = (HandData *)obj_of(h, CUID_HAND_DATA);
    char *n = jstr_dup(env, name);
    int fired = gestures(d) && n && !strcmp(n, GESTURE) && (id < 0 || id == sim[WAVER].id);
    free(n);
    if (fired) fill_gesture(env, d, data);
    return fired;
}

JNIEXPORT jboolean NAT(PXCMHandData, IsGestureFired)(JNIEnv *env, jclass c, jlong h, jstring name, jobject data)
{
    return gesture_fired(env, h, name, -1, data);
}

JNIEXPORT jboolean NAT(PXCMHandData, IsGestureFiredByHand)(JNIEnv *env, jclass c, jlong h, jstring name, jint id, jobject data)
{
    return gesture_fired(env, h, name, id, data);
}

/* IHand: a handle is a Hand inside its PXCMHandData. */
#define IHAND(ret, m, ...) JNIEXPORT ret NEST(PXCMHandData, IHand, m)(JNIEnv *env, jclass c, jlong inst __VA_ARGS__)
#define HAND Hand *h = (Hand *)(intptr_t)inst

IHAND(jint, QueryUniqueId) { HAND; return h ? sim[h->index].id : 0; }
IHAND(jint, QueryUserId) { HAND; return h ? 1 : 0; }
IHAND(jlong, QueryTimeStamp) { HAND; return h ? time_stamp(h->owner->frame) : 0; }
IHAND(jboolean, IsCalibrated) { HAND; return h && age(h) >= 1; }
IHAND(jobject, QueryBodySide) { HAND; return enum_at(env, HD "$BodySideType", h ? sim[h->index].side : 0); }
IHAND(jint, QueryOpenness) { HAND; return h ? age(h) * 10 % 101 : 0; }
IHAND(jfloat, QueryPalmRadiusImage) { HAND; return h ? 0.04f * 600 / sim[h->index].depth : 0; }
IHAND(jfloat, QueryPalmRadiusWorld) { HAND; return h ? 0.04f : 0; }
IHAND(jint, QueryTrackingStatus) { HAND; return h ? 0 : 1; }
IHAND(jboolean, HasTrackedJoints) { HAND; return h != NULL; }
IHAND(jboolean, HasNormalizedJoints) { HAND; return h != NULL; }
IHAND(jboolean, HasSegmentationImage) { HAND; return h != NULL; }
IHAND(jint, QueryNumberOfContours) { HAND; return h ? 2 : 0; }

IHAND(void, QueryBoundingBoxImage, , jobject rect)
{
    HAND;
    jint r[4];
    if (!h) return;
    box(h, r);
    put_ints(env, rect, "xywh", r);
}

IHAND(void, QueryMassCenterImage, , jobject point)
{
    HAND;
    float p[2];
    if (h) centre(h, age(h), &p[0], &p[1]), put_floats(env, point, "xy", p);
}

IHAND(void, QueryMassCenterWorld, , jobject point)
{
    HAND;
    float x, y, w[3];
    if (!h) return;
    centre(h, age(h), &x, &y);
    to_world(x, y, sim[h->index].depth, w);
    put_floats(env, point, "xyz", w);
}

IHAND(void, QueryPalmOrientation, , jobject orientation)
{
    HAND;
    float q[4];
    if (h) palm_orientation(h, q), put_floats(env, orientation, "xyzw", q);
}

IHAND(jobject, QueryExtremityPoint, , jobject extremity, jobject data)
{
    HAND;
    int e = enum_ordinal(env, extremity);
    if (!h) return status(env, ST_HANDLE_INVALID);
    if (e < 0 || !data) return status(env, ST_PARAM_UNSUPPORTED);
    jint r[4];
    float x, y, image[3], world[3];
    box(h, r);
    centre(h, age(h), &x, &y);
    /* closest, leftmost, rightmost, topmost, bottommost, centre */
    const float px[6] = { x, r[0], r[0] + r[2], x, x, x }, py[6] = { y, y, y, r[1], r[1] + r[3], y };
    image[0] = px[e]; image[1] = py[e]; image[2] = sim[h->index].depth - (e == 0 ? 0.03f : 0);
    to_world(image[0], image[1], image[2], world);
    put_point(env, data, "pointWorld", P3, "xyz", world);
    put_point(env, data, "pointImage", P3, "xyz", image);
    return status(env, ST_NO_ERROR);
}

IHAND(jobject, QueryFingerData, , jobject finger, jobject data)
{
    HAND;
    int f = enum_ordinal(env, finger);
    if (!h) return status(env, ST_HANDLE_INVALID);
    if (f < 0 || !data) return status(env, ST_PARAM_UNSUPPORTED);
    set_int(env, data, "foldedness", (age(h) * 10 + 20 * f) % 101);
    set_float(env, data, "radius", 0.01f - 0.001f * f);
    return status(env, ST_NO_ERROR);
}

static jobject joint(JNIEnv *env, jlong inst, jobject type, jobject data, int normalized)
{
    HAND;
    int j = enum_ordinal(env, type);
    if (!h) return status(env, ST_HANDLE_INVALID);
    if (j < 0 || !data) return status(env, ST_PARAM_UNSUPPORTED);
    fill_joint(env, h, j, data, normalized);
    return status(env, ST_NO_ERROR);
}

IHAND(jobject, QueryTrackedJoint, , jobject type, jobject data) { return joint(env, inst, type, data, 0); }
IHAND(jobject, QueryNormalizedJoint, , jobject type, jobject data) { return joint(env, inst, type, data, 1); }

IHAND(jobject, QuerySegmentationImage, , jobject data)
{
    HAND;
    if (!h) return status(env, ST_HANDLE_INVALID);
    set_long(env, data, "longValue", HANDLE(obj_new(sizeof(Obj), CUID_IMAGE)));
    return status(env, ST_NO_ERROR);
}

IHAND(jobject, QueryContour, , jint index, jobject data)
{
    HAND;
    if (!h) return status(env, ST_HANDLE_INVALID);
    if (index < 0 || index > 1) return status(env, ST_ITEM_UNAVAILABLE);
    set_long(env, data, "longValue", HANDLE(&h->owner->contours[h->index][index]));
    return status(env, ST_NO_ERROR);
}

/* IContour: the outer contour is the outline of the hand's box, the inner one a triangle inside it. */
static int contour_points(Contour *c, jint xy[8])
{
    jint r[4];
    box(c->hand, r);
    if (c->outer) {
        jint p[8] = { r[0], r[1], r[0] + r[2], r[1], r[0] + r[2], r[1] + r[3], r[0], r[1] + r[3] };
        memcpy(xy, p, sizeof p);
        return 4;
    }
    jint cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
    jint p[6] = { cx - 10, cy - 20, cx + 10, cy - 20, cx, cy };
    memcpy(xy, p, sizeof p);
    return 3;
}

JNIEXPORT jobject NEST(PXCMHandData, IContour, QueryPoints)(JNIEnv *env, jobject self, jlong inst, jobjectArray points)
{
    Contour *c = (Contour *)(intptr_t)inst;
    jint xy[8];
    if (!c) return status(env, ST_HANDLE_INVALID);
    int n = contour_points(c, xy), len = points ? (*env)->GetArrayLength(env, points) : 0;
    for (int i = 0; i < n && i < len; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, points, i);
        if (!p) (*env)->SetObjectArrayElement(env, points, i, p = new_obj(env, "intel/rssdk/PXCMPointI32"));
        put_ints(env, p, "xy", xy + 2 * i);
    }
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jint NEST(PXCMHandData, IContour, QuerySize)(JNIEnv *env, jobject self, jlong inst)
{
    jint xy[8];
    return inst ? contour_points((Contour *)(intptr_t)inst, xy) : 0;
}

JNIEXPORT jboolean NEST(PXCMHandData, IContour, IsOuter)(JNIEnv *env, jobject self, jlong inst)
{
    return inst && ((Contour *)(intptr_t)inst)->outer;
}
