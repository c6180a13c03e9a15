/* Stand-in for the native runtime: face tracking configuration (PXCMFaceModule,
 * PXCMFaceConfiguration). A configuration is a working copy of its module's active one. */
#include "rssdk.h"

#define FC "intel/rssdk/PXCMFaceConfiguration"
#define SMOOTHING FC "$SmoothingLevelType"
#define ALERT_TYPE "intel/rssdk/PXCMFaceData$AlertData$AlertType"
#define MAX_STORAGES 16

typedef struct { int isEnabled, maxTrackedFaces, smoothingLevel, numLandmarks; } Tracking;
typedef struct { char name[64]; int isPersistent, maxUsers; } Storage;

typedef struct {
    int isEnabled, maxTrackedFaces, expressions; /* expressions: bits by FaceExpression ordinal */
} Expressions;

typedef struct {
    int isEnabled, accuracyThreshold, registrationMode, nstorages, active; /* active: index, -1 for none */
    Storage storages[MAX_STORAGES];
    unsigned char *database;
    int databaseSize;
} Recognition;

typedef struct { int isEnabled, maxTrackedFaces; } Pulse;

typedef struct {
    int trackingMode, strategy, alerts; /* alerts: bits by AlertType ordinal */
    Tracking detection, landmarks, pose;
    Expressions expressions;
    Recognition recognition;
    Pulse pulse;
} Settings;

typedef struct {
    Obj o;
    Settings active;
    int frame;
} Module;

typedef struct {
    jobject handler, data;
} Subscription;

typedef struct {
    Obj o;
    Module *module;
    Settings work;
    int nsubscriptions;
    Subscription *subscriptions;
} Configuration;

/* The defaults; the four Java-side settings start as the Java class has them. */
static const Settings defaults = {
    .trackingMode = 1, .strategy = 1,
    .expressions = { 0, 4, 0 },
    .recognition = { 0, 50, 0, 0, -1 },
    .pulse = { 0, 4 },
};

/* Copies settings, the database buffer included. */
static void copy_settings(Settings *to, const Settings *from)
{
    free(to->recognition.database);
    *to = *from;
    if (from->recognition.database) {
        to->recognition.database = malloc(from->recognition.databaseSize + 1);
        memcpy(to->recognition.database, from->recognition.database, from->recognition.databaseSize);
    }
}

static void module_done(JNIEnv *env, Obj *o) { free(((Module *)o)->active.recognition.database); }

Obj *face_module_new(void)
{
    Module *m = (Module *)obj_new(sizeof(Module), CUID_FACE_MODULE);
    m->active = defaults;
    m->o.done = module_done;
    return &m->o;
}

static void configuration_done(JNIEnv *env, Obj *o)
{
    Configuration *c = (Configuration *)o;
    for (int i = 0; i < c->nsubscriptions; i++) {
        (*env)->DeleteGlobalRef(env, c->subscriptions[i].handler);
        (*env)->DeleteGlobalRef(env, c->subscriptions[i].data);
    }
    free(c->subscriptions);
    free(c->work.recognition.database);
    obj_release(env, &c->module->o);
}

JNIEXPORT jlong NAT(PXCMFaceModule, CreateActiveConfiguration)(JNIEnv *env, jclass cls, jlong h)
{
    Module *m = (Module *)obj_of(h, CUID_FACE_MODULE);
    if (!m) return 0;
    Configuration *c = (Configuration *)obj_new(sizeof(Configuration), CUID_FACE_CONFIGURATION);
    c->module = m;
    m->o.refs++;
    copy_settings(&c->work, &m->active);
    c->o.done = configuration_done;
    return HANDLE(c);
}

#define CONFIG Configuration *c = (Configuration *)obj_of(h, CUID_FACE_CONFIGURATION)

JNIEXPORT jlong NAT(PXCMFaceConfiguration, QueryExpressions)(JNIEnv *env, jclass cls, jlong h) { CONFIG; return c ? HANDLE(&c->work.expressions) : 0; }
JNIEXPORT jlong NAT(PXCMFaceConfiguration, QueryRecognition)(JNIEnv *env, jclass cls, jlong h) { CONFIG; return c ? HANDLE(&c->work.recognition) : 0; }
JNIEXPORT jlong NAT(PXCMFaceConfiguration, QueryPulse)(JNIEnv *env, jclass cls, jlong h) { CONFIG; return c ? HANDLE(&c->work.pulse) : 0; }

JNIEXPORT jobject NAT(PXCMFaceConfiguration, SetTrackingMode)(JNIEnv *env, jclass cls, jlong h, jobject mode)
{
    CONFIG;
    int m = enum_ordinal(env, mode);
    if (!c) return status(env, ST_HANDLE_INVALID);
    if (m < 0) return status(env, ST_PARAM_UNSUPPORTED);
    c->work.trackingMode = m;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMFaceConfiguration, GetTrackingMode)(JNIEnv *env, jclass cls, jlong h)
{
    CONFIG;
    return c ? enum_at(env, FC "$TrackingModeType", c->work.trackingMode) : NULL;
}

JNIEXPORT jobject NAT(PXCMFaceConfiguration, EnableAlert)(JNIEnv *env, jclass cls, jlong h, jobject alert)
{
    CONFIG;
    int a = enum_ordinal(env, alert);
    if (!c) return status(env, ST_HANDLE_INVALID);
    if (a < 0) return status(env, ST_PARAM_UNSUPPORTED);
    c->work.alerts |= 1 << a;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jboolean NAT(PXCMFaceConfiguration, DisableAlert)(JNIEnv *env, jclass cls, jlong h, jobject alert)
{
    CONFIG;
    int a = enum_ordinal(env, alert);
    if (!c || a < 0 || !(c->work.alerts & 1 << a)) return JNI_FALSE;
    c->work.alerts &= ~(1 << a);
    return JNI_TRUE;
}

JNIEXPORT jboolean NAT(PXCMFaceConfiguration, IsAlertEnabled)(JNIEnv *env, jclass cls, jlong h, jobject alert)
{
    CONFIG;
    int a = enum_ordinal(env, alert);
    return c && a >= 0 && (c->work.alerts & 1 << a);
}

JNIEXPORT void NAT(PXCMFaceConfiguration, EnableAllAlerts)(JNIEnv *env, jclass cls, jlong h) { CONFIG; if (c) c->work.alerts = ~0; }
JNIEXPORT void NAT(PXCMFaceConfiguration, DisableAllAlerts)(JNIEnv *env, jclass cls, jlong h) { CONFIG; if (c) c->work.alerts = 0; }

static int find_subscription(JNIEnv *env, Configuration *c, jobject handler)
{
    for (int i = 0; i < c->nsubscriptions; i++)
        if ((*env)->IsSameObject(env, c->subscriptions[i].handler, handler)) return i;
    return -1;
}

JNIEXPORT jobject NAT(PXCMFaceConfiguration, SubscribeAlert)(JNIEnv *env, jclass cls, jlong h, jobject handler, jobject data)
{
    CONFIG;
    if (!c || !handler) return status(env, ST_HANDLE_INVALID);
    if (find_subscription(env, c, handler) < 0) {
        c->subscriptions = realloc(c->subscriptions, ++c->nsubscriptions * sizeof(Subscription));
        c->subscriptions[c->nsubscriptions - 1] = (Subscription){ (*env)->NewGlobalRef(env, handler), (*env)->NewGlobalRef(env, data) };
    }
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMFaceConfiguration, UnsubscribeAlert)(JNIEnv *env, jclass cls, jlong h, jobject handler)
{
    CONFIG;
    if (!c) return status(env, ST_HANDLE_INVALID);
    int i = find_subscription(env, c, handler);
    if (i < 0) return status(env, ST_ITEM_UNAVAILABLE);
    (*env)->DeleteGlobalRef(env, c->subscriptions[i].handler);
    (*env)->DeleteGlobalRef(env, c->subscriptions[i].data);
    c->subscriptions[i] = c->subscriptions[--c->nsubscriptions];
    return status(env, ST_NO_ERROR);
}

/* The Java-side settings: detection, landmarks, pose (objects) and strategy. */
static void tracking_get(JNIEnv *env, jobject config, const char *field, const char *sig, Tracking *t, int landmarks)
{
    jobject o = get_obj(env, config, field, sig);
    if (!o) return;
    t->isEnabled = get_bool(env, o, "isEnabled");
    t->maxTrackedFaces = get_int(env, o, "maxTrackedFaces");
    t->smoothingLevel = get_enum(env, o, "smoothingLevel", SMOOTHING);
    if (landmarks) t->numLandmarks = get_int(env, o, "numLandmarks");
}

static void tracking_put(JNIEnv *env, jobject config, const char *field, const char *sig, const Tracking *t, int landmarks)
{
    jobject o = get_obj(env, config, field, sig);
    if (!o) return;
    set_bool(env, o, "isEnabled", (jboolean)t->isEnabled);
    set_int(env, o, "maxTrackedFaces", t->maxTrackedFaces);
    set_enum(env, o, "smoothingLevel", SMOOTHING, t->smoothingLevel);
    if (landmarks) set_int(env, o, "numLandmarks", t->numLandmarks);
}

#define DETECTION "detection", "L" FC "$DetectionConfiguration;"
#define LANDMARKS "landmarks", "L" FC "$LandmarksConfiguration;"
#define POSE "pose", "L" FC "$PoseConfiguration;"

/* Commits the copy to the module, which then tracks: each subscribed handler gets every enabled alert. */
JNIEXPORT jobject NAT(PXCMFaceConfiguration, ApplyChanges)(JNIEnv *env, jclass cls, jlong h, jobject config)
{
    CONFIG;
    if (!c) return status(env, ST_HANDLE_INVALID);
    if (config) {
        tracking_get(env, config, DETECTION, &c->work.detection, 0);
        tracking_get(env, config, LANDMARKS, &c->work.landmarks, 1);
        tracking_get(env, config, POSE, &c->work.pose, 0);
        c->work.strategy = get_enum(env, config, "strategy", FC "$TrackingStrategyType");
    }
    copy_settings(&c->module->active, &c->work);
    int frame = ++c->module->frame;
    for (int i = 0; i < c->nsubscriptions && !(*env)->ExceptionCheck(env); i++) {
        Subscription *s = &c->subscriptions[i];
        jmethodID fired = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s->handler), "OnFiredAlert",
            "(Lintel/rssdk/PXCMFaceData$AlertData;)V");
        for (int a = 0; a < 32 && !(*env)->ExceptionCheck(env); a++) {
            jobject label = (c->work.alerts & 1 << a) ? enum_at(env, ALERT_TYPE, a) : NULL;
            if (!label) continue;
            set_obj(env, s->data, "label", "L" ALERT_TYPE ";", label);
            set_int(env, s->data, "faceId", 1);
            set_long(env, s->data, "timeStamp", frame * 333333LL);
            set_int(env, s->data, "frameNumber", frame);
            (*env)->CallVoidMethod(env, s->handler, fired, s->data);
            (*env)->DeleteLocalRef(env, label);
        }
    }
    return status(env, ST_NO_ERROR);
}

/* Loads settings into the copy and into the Java-side settings. */
static void load(JNIEnv *env, Configuration *c, jobject config, const Settings *from)
{
    copy_settings(&c->work, from);
    if (!config) return;
    tracking_put(env, config, DETECTION, &c->work.detection, 0);
    tracking_put(env, config, LANDMARKS, &c->work.landmarks, 1);
    tracking_put(env, config, POSE, &c->work.pose, 0);
    set_enum(env, config, "strategy", FC "$TrackingStrategyType", c->work.strategy);
}

JNIEXPORT jobject NAT(PXCMFaceConfiguration, Update)(JNIEnv *env, jclass cls, jlong h, jobject config)
{
    CONFIG;
    if (!c) return status(env, ST_HANDLE_INVALID);
    load(env, c, config, &c->module->active);
    return status(env, ST_NO_ERROR);
}

JNIEXPORT void NAT(PXCMFaceConfiguration, RestoreDefaults)(JNIEnv *env, jclass cls, jlong h, jobject config)
{
    CONFIG;
    if (c) load(env, c, config, &defaults);
}

/* ExpressionsConfiguration: a handle is the Expressions of a configuration's copy. */
#define EXPR(ret, m, ...) JNIEXPORT ret NEST(PXCMFaceConfiguration, ExpressionsConfiguration, m)(JNIEnv *env, jclass cls, jlong h __VA_ARGS__)
#define EXPRESSIONS Expressions *e = (Expressions *)(intptr_t)h

EXPR(void, Enable) { EXPRESSIONS; if (e) e->isEnabled = 1; }
EXPR(void, Disable) { EXPRESSIONS; if (e) e->isEnabled = 0; }
EXPR(void, EnableAllExpressions) { EXPRESSIONS; if (e) e->expressions = ~0; }
EXPR(void, DisableAllExpressions) { EXPRESSIONS; if (e) e->expressions = 0; }

EXPR(jobject, EnableExpression, , jobject expression)
{
    EXPRESSIONS;
    int x = enum_ordinal(env, expression);
    if (!e) return status(env, ST_HANDLE_INVALID);
    if (x < 0) return status(env, ST_PARAM_UNSUPPORTED);
    e->expressions |= 1 << x;
    return status(env, ST_NO_ERROR);
}

EXPR(void, DisableExpression, , jobject expression)
{
    EXPRESSIONS;
    int x = enum_ordinal(env, expression);
    if (e && x >= 0) e->expressions &= ~(1 << x);
}

EXPR(jboolean, IsExpressionEnabled, , jobject expression)
{
    EXPRESSIONS;
    int x = enum_ordinal(env, expression);
    return e && x >= 0 && (e->expressions & 1 << x);
}

EXPR(void, GetExpressionsProperties, , jobject properties)
{
    EXPRESSIONS;
    if (!e || !properties) return;
    set_bool(env, properties, "isEnabled", (jboolean)e->isEnabled);
    set_int(env, properties, "maxTrackedFaces", e->maxTrackedFaces);
}

/* PulseConfiguration */
#define PULSE(m, ...) JNIEXPORT void NEST(PXCMFaceConfiguration, PulseConfiguration, m)(JNIEnv *env, jclass cls, jlong h __VA_ARGS__)
PULSE(Enable) { Pulse *p = (Pulse *)(intptr_t)h; if (p) p->isEnabled = 1; }
PULSE(Disable) { Pulse *p = (Pulse *)(intptr_t)h; if (p) p->isEnabled = 0; }
PULSE(GetPulseProperties, , jobject properties)
{
    Pulse *p = (Pulse *)(intptr_t)h;
    if (!p || !properties) return;
    set_bool(env, properties, "isEnabled", (jboolean)p->isEnabled);
    set_int(env, properties, "maxTrackedFaces", p->maxTrackedFaces);
}

/* RecognitionConfiguration: storages by name. */
#define REC(ret, m, ...) JNIEXPORT ret NEST(PXCMFaceConfiguration, RecognitionConfiguration, m)(JNIEnv *env, jclass cls, jlong h __VA_ARGS__)
#define RECOGNITION Recognition *r = (Recognition *)(intptr_t)h
#define MODE FC "$RecognitionConfiguration$RecognitionRegistrationMode"

REC(void, Enable) { RECOGNITION; if (r) r->isEnabled = 1; }
REC(void, Disable) { RECOGNITION; if (r) r->isEnabled = 0; }
REC(void, SetAccuracyThreshold, , jint threshold) { RECOGNITION; if (r) r->accuracyThreshold = threshold; }
REC(jint, GetAccuracyThreshold) { RECOGNITION; return r ? r->accuracyThreshold : 0; }
REC(void, SetRegistrationMode, , jobject mode) { RECOGNITION; if (r && mode) r->registrationMode = enum_ordinal(env, mode); }
REC(jobject, GetRegistrationMode) { RECOGNITION; return r ? enum_at(env, MODE, r->registrationMode) : NULL; }

REC(void, GetRecognitionProperties, , jobject properties)
{
    RECOGNITION;
    if (!r || !properties) return;
    set_bool(env, properties, "isEnabled", (jboolean)r->isEnabled);
    set_int(env, properties, "accuracyThreshold", r->accuracyThreshold);
    set_enum(env, properties, "registrationMode", MODE, r->registrationMode);
}

static int find_storage(JNIEnv *env, Recognition *r, jstring name)
{
    char *n = jstr_dup(env, name);
    int found = -1;
    for (int i = 0; n && i < r->nstorages; i++) if (!strcmp(r->storages[i].name, n)) found = i;
    free(n);
    return found;
}

static void storage_get(JNIEnv *env, Storage *s, jobject desc)
{
    if (!desc) return;
    s->isPersistent = get_bool(env, desc, "isPersistent");
    s->maxUsers = get_int(env, desc, "maxUsers");
}

REC(jobject, CreateStorage, , jstring name, jobject desc)
{
    RECOGNITION;
    if (!r) return status(env, ST_HANDLE_INVALID);
    char *n = jstr_dup(env, name);
    int ok = n && find_storage(env, r, name) < 0 && r->nstorages < MAX_STORAGES && strlen(n) < sizeof r->storages[0].name;
    if (ok) {
        Storage *s = &r->storages[r->nstorages++];
        memset(s, 0, sizeof *s);
        strcpy(s->name, n);
        storage_get(env, s, desc);
    }
    free(n);
    return status(env, ok ? ST_NO_ERROR : ST_PARAM_UNSUPPORTED);
}

REC(jobject, UseStorage, , jstring name)
{
    RECOGNITION;
    if (!r) return status(env, ST_HANDLE_INVALID);
    int i = find_storage(env, r, name);
    if (i < 0) return status(env, ST_ITEM_UNAVAILABLE);
    r->active = i;
    return status(env, ST_NO_ERROR);
}

REC(jobject, QueryActiveStorage, , jobject desc)
{
    RECOGNITION;
    if (!r || !desc) return status(env, ST_HANDLE_INVALID);
    if (r->active < 0) return status(env, ST_DATA_UNAVAILABLE);
    set_bool(env, desc, "isPersistent", (jboolean)r->storages[r->active].isPersistent);
    set_int(env, desc, "maxUsers", r->storages[r->active].maxUsers);
    return status(env, ST_NO_ERROR);
}

REC(jobject, SetStorage, , jstring name, jobject desc)
{
    RECOGNITION;
    if (!r) return status(env, ST_HANDLE_INVALID);
    int i = find_storage(env, r, name);
    if (i < 0) return status(env, ST_ITEM_UNAVAILABLE);
    storage_get(env, &r->storages[i], desc);
    return status(env, ST_NO_ERROR);
}

REC(jobject, DeleteStorage, , jstring name)
{
    RECOGNITION;
    if (!r) return status(env, ST_HANDLE_INVALID);
    int i = find_storage(env, r, name);
    if (i < 0) return status(env, ST_ITEM_UNAVAILABLE);
    memmove(&r->storages[i], &r->storages[i + 1], (--r->nstorages - i) * sizeof(Storage));
    r->active = r->active == i ? -1 : r->active > i ? r->active - 1 : r->active;
    return status(env, ST_NO_ERROR);
}

REC(void, SetDatabaseBuffer, , jbyteArray buffer, jint size)
{
    RECOGNITION;
    if (!r) return;
    int len = buffer ? (*env)->GetArrayLength(env, buffer) : 0;
    if (size < len) len = size < 0 ? 0 : size;
    free(r->database);
    r->database = malloc(len + 1);
    r->databaseSize = len;
    if (len) (*env)->GetByteArrayRegion(env, buffer, 0, len, (jbyte *)r->database);
}
